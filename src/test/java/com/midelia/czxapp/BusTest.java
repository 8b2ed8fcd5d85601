/*
 * Drives the app's bus features under Robolectric: the bus tab on the main map, the line detail
 * and line map screens, the bus and taxi pollers, the search dialog and route planning. Most tests
 * start from busTab and then read views and the AMap instance, its polylines and markers, after
 * idling the main looper or advancing its clock. Shared static state such as KXUtil.currentLatLng,
 * ServiceData.offline and server.errorPages is set inside the tests. The offline flag and the
 * error pages are put back in finally blocks, so a failing assertion cannot carry them into later
 * tests.
 */
package com.midelia.czxapp;

import static com.midelia.czxapp.MainMapTest.choosePlace;
import static com.midelia.czxapp.MainMapTest.map;
import static com.midelia.czxapp.MainMapTest.mapAtFirstFix;
import static com.midelia.czxapp.MainMapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.ServiceData;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.travel.GetBusByLine;
import com.midelia.czxapp.control.travel.NearTaxiCar;
import com.midelia.czxapp.control.widget.CustomPoiItem;
import com.midelia.czxapp.entities.bus.Bus;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.LineStation;
import com.midelia.czxapp.entities.bus.Station;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class BusTest extends AppTest {

    /** The map at 文化宫 on the bus tab, the nearest stop's first line drawn. */
    private static MainActivity busTab() {
        // Waits for the nearest stop's line strip to fill before switching tabs, so tests that
        // read child 0 of ll_line find a label there.
        MainActivity main = mapAtFirstFix();
        idleUntil(() -> ((LinearLayout) main.findViewById(R.id.ll_line)).getChildCount() > 0);
        // Tapping the tab only switches the visible tab; the lines it shows were loaded while the
        // map was waiting above.
        main.findViewById(R.id.ll_bus_tab).performClick();
        return main;
    }

    /**
     * Reads every child of the strip as a TextView; any child of another type would make the cast
     * throw ClassCastException.
     */
    private static List<String> labels(MainActivity main) {
        List<String> out = new ArrayList<String>();
        LinearLayout ll_line = main.findViewById(R.id.ll_line);
        for (int i = 0; i < ll_line.getChildCount(); i++) {
            out.add(((TextView) ll_line.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static List<Marker> buses(AMap map) {
        List<Marker> out = new ArrayList<Marker>();
        for (Marker m : map.markers) {
            // Bus markers are told apart from any other marker on the map by the object attached
            // to them being a Bus.
            if (m.getObject() instanceof Bus) {
                out.add(m);
            }
        }
        return out;
    }

    @Test
    public void nearestStopsLinesDrawnWithMovingBuses() {
        MainActivity main = busTab();
        assertEquals("文化宫", text(main, R.id.tv_near_station_name));
        // 2路 ends at 文化宫 in one direction: that one is left out.
        assertEquals(7, labels(main).size());
        AMap map = map(main);
        // Only the first label's line is drawn, as a single polyline.
        assertEquals(1, map.polylines.size());
        // Each label carries its Line as the view tag, which is how the tests learn the drawn
        // line's data.
        Line line = (Line) ((TextView) ((LinearLayout) main.findViewById(R.id.ll_line)).getChildAt(0)).getTag();
        assertEquals("开往 " + line.End_Station_Name, text(main, R.id.tv_bus_end_address));
        // The polyline has one point per station of the line.
        assertEquals(line.StationList.size(), map.polylines.get(0).getPoints().size());
        // Waits for the bus poller's first answer to put two bus markers on the map.
        idleUntil(() -> buses(map).size() == 2);
        LatLng before = buses(map).get(0).getPosition();
        // Advances the looper clock by five seconds so the poller runs again; the next wait then
        // needs the first marker at a new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> !buses(map).isEmpty() && !buses(map).get(0).getPosition().equals(before));
        // Leaving for the taxi tab removes the bus line's polyline at once.
        main.findViewById(R.id.ll_taxi_tab).performClick();
        assertEquals(0, map.polylines.size());
        // Counted after twelve more simulated seconds, so any poll that was already queued has run
        // before the bus markers are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(buses(map).isEmpty());
    }

    @Test
    public void anotherNearbyStopsLineIsPicked() {
        MainActivity main = busTab();
        // Opens the dialog that lists nearby stops, each with its own lines.
        main.findViewById(R.id.iv_line_more).performClick();
        ListView stops = (ListView) inDialog(R.id.line_more_list_view);
        // Row 1 is used below, so at least two stops must be listed.
        assertTrue(stops.getAdapter().getCount() > 1);
        // The row is built straight from the adapter, without a layout pass of the ListView.
        View row = stops.getAdapter().getView(1, null, stops);
        String stop = ((TextView) row.findViewById(R.id.tv_station_name)).getText().toString();
        ViewGroup lines = row.findViewById(R.id.gl_line);
        String picked = ((TextView) lines.getChildAt(0)).getText().toString();
        // Clicking a line button in the row should make that row's stop the shown stop and that
        // line the first label.
        lines.getChildAt(0).performClick();
        assertEquals(stop, text(main, R.id.tv_near_station_name));
        assertEquals(picked, labels(main).get(0));
        // Of a line listed both ways at one stop, the first-listed direction is the one drawn.
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            // Looks for a stop whose line list repeats the first entry's Line_Id later on, that
            // is, a line listed in both directions at the same stop.
            List<Line> listed = ((Station) stops.getAdapter().getItem(i)).LineList;
            for (int j = 1; j < listed.size(); j++) {
                if (listed.get(j).Line_Id.equals(listed.get(0).Line_Id)) {
                    main.findViewById(R.id.iv_line_more).performClick();
                    // A freshly opened dialog's adapter is used for the second click.
                    ListView again = (ListView) inDialog(R.id.line_more_list_view);
                    ((ViewGroup) again.getAdapter().getView(i, null, again).findViewById(R.id.gl_line)).getChildAt(0).performClick();
                    assertEquals("开往 " + listed.get(0).End_Station_Name, text(main, R.id.tv_bus_end_address));
                    return;
                }
            }
        }
        // Fails when no stop lists a line twice, so the test cannot pass without checking
        // anything.
        throw new AssertionError("no stop lists a line both ways");
    }

    @Test
    public void flippingTheDirectionLoadsTheOtherWay() {
        // The first label view is kept; the exchange click should change its tag, not replace the
        // view.
        MainActivity main = busTab();
        TextView first = (TextView) ((LinearLayout) main.findViewById(R.id.ll_line)).getChildAt(0);
        Line line = (Line) first.getTag();
        main.findViewById(R.id.ll_bus_line_exchange).performClick();
        // Waits on the same view object: if the strip built a new label instead, the old view's
        // tag would never change and the wait would time out.
        idleUntil(() -> first.getTag() != line);
        Line other = (Line) first.getTag();
        assertEquals(line.Line_Id, other.Line_Id);
        // The other direction of the same line starts at the station where this one ended.
        assertEquals(line.End_Station_Name, other.Start_Station_Name);
        assertEquals("开往 " + other.End_Station_Name, text(main, R.id.tv_bus_end_address));
    }

    @Test
    public void lineDetailsWithNearestStopAndItsMap() {
        MainActivity main = busTab();
        Line line = (Line) ((LinearLayout) main.findViewById(R.id.ll_line)).getChildAt(0).getTag();
        // The detail button opens BusLineShowActivity for the first label's line.
        main.findViewById(R.id.ll_detail).performClick();
        BusLineShowActivity show = follow(main, BusLineShowActivity.class);
        // The title is filled once the line has loaded, so waiting on it avoids reading a
        // half-built screen.
        idleUntil(() -> text(show, R.id.tv_Title).equals(line.Line_Name));
        ListView stations = show.findViewById(R.id.busLineStationView);
        idleUntil(() -> stations.getAdapter() != null);
        LineStation nearest = null;
        // The last station with Default set wins; if none has it, nearest stays null and the next
        // assertion throws NullPointerException.
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            LineStation s = (LineStation) stations.getAdapter().getItem(i);
            if (s.Default) {
                nearest = s;
            }
        }
        assertEquals("文化宫", nearest.Station_Name);
        // No bus comes to the first stop: picked, it says so.
        stations.performItemClick(null, 0, 0);
        TextView waiting = stations.getAdapter().getView(0, null, stations).findViewById(R.id.tv_Wait_Bus);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        assertFalse(waiting.getText().toString().isEmpty());
        // The right-hand title button opens the line on a map.
        show.findViewById(R.id.ll_Right_box).performClick();
        BusLineMapShowActivity onMap = follow(show, BusLineMapShowActivity.class);
        AMap map = ((MapView) onMap.findViewById(R.id.map)).getMap();
        // The map draws the same line as the main map did, with one polyline point per station.
        assertEquals(line.StationList.size(), map.polylines.get(0).getPoints().size());
        idleUntil(() -> buses(map).size() == 2);
        // A stop after the nearest one, picked, is where the map opens.
        int last = stations.getAdapter().getCount() - 1;
        LineStation end = (LineStation) stations.getAdapter().getItem(last);
        stations.performItemClick(null, last, last);
        show.findViewById(R.id.ll_Right_box).performClick();
        AMap endMap = ((MapView) follow(show, BusLineMapShowActivity.class).findViewById(R.id.map)).getMap();
        // The map's camera should be centred on the picked station; only latitude is compared, to
        // within 1e-9.
        assertEquals(end.LatLng.latitude, endMap.getCameraPosition().target.latitude, 1e-9);
    }

    /** Counts a poller's answers into replies[which]. */
    private static KXListener.OnListener counting(int[] replies, int which) {
        return new KXListener.OnListener() {
            public void OnSuccess(Object obj) {
                replies[which]++;
            }

            // Errors are ignored, so the count holds successful answers only.
            public void OnError(String message) {
            }
        };
    }

    /** Stopped and started again while a request is on its way, each poller keeps one chain. */
    @Test
    public void restartedPollersKeepOneChain() {
        int[] replies = {0, 0};
        // Both pollers take 1000 as their last argument; the loop below advances the clock one
        // second at a time, four times.
        GetBusByLine buses = new GetBusByLine("L1", 1, 1000);
        NearTaxiCar taxis = new NearTaxiCar(RuntimeEnvironment.getApplication(), new MapView(RuntimeEnvironment.getApplication(), null).getMap(), 1000);
        // The taxi poller is given a position before it starts, in the same spot as
        // KXUtil.currentLatLng in later tests.
        taxis.setPostion(new LatLng(31.7737, 119.9590));
        buses.setOnListener(counting(replies, 0));
        taxis.setOnListener(counting(replies, 1));
        buses.Start();
        taxis.Start();
        // Idles once so the first Start's request is already on its way when the pollers are
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        buses.Stop();
        taxis.Stop();
        buses.Start();
        taxis.Start();
        for (int i = 0; i < 4; i++) {
            // Real time passes so requests running off the main thread can finish; idle then
            // delivers their answers and idleFor moves the clock one second.
            sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // At least one answer shows the restarted poller runs; more than four over four one-second
        // steps would point to a second chain left from the first Start.
        assertTrue(replies[0] + " bus replies", replies[0] >= 1 && replies[0] <= 4);
        assertTrue(replies[1] + " taxi replies", replies[1] >= 1 && replies[1] <= 4);
        // Stopped so neither poller keeps posting onto the main looper in later tests.
        buses.Stop();
        taxis.Stop();
    }

    @Test
    public void directionFlippedWhileTheLineIsMissingAsksForTheOtherWay() {
        // Sets the phone's position before the screen starts, as no map fix is waited for here.
        KXUtil.currentLatLng = new LatLng(31.7737, 119.9590);
        // The line list endpoint answers 502 while the screen starts, so it opens with no line
        // loaded.
        server.errorPages.put("/CzBus/V3.0/Line/GetList", 502);
        BusLineShowActivity show;
        try {
            show = start(BusLineShowActivity.class, new Intent().putExtra("lineId", "L1").putExtra("Line_Type", 1));
            // Gives the failing request time to finish off the main thread before its answer is
            // delivered by idle.
            sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The error page is cleared before the flip, so the request for the other direction
            // succeeds.
            server.errorPages.clear();
        }
        // The screen was opened with Line_Type 1; flipping should load direction 2 of line L1.
        show.findViewById(R.id.ll_exchange).performClick();
        ListView stations = show.findViewById(R.id.busLineStationView);
        idleUntil(() -> stations.getAdapter() != null);
        LineStation first = (LineStation) stations.getAdapter().getItem(0);
        assertEquals("2", first.Line_Type);
        // The start address shows the first station of the loaded direction.
        assertEquals(first.Station_Name, text(show, R.id.tv_start_address));
    }

    @Test
    public void searchFindsLinesAndPlacesAndKeepsHistory() {
        MainActivity main = busTab();
        main.findViewById(R.id.ll_bus_search).performClick();
        ListView results = (ListView) inDialog(R.id.poi_list_view);
        // Without network the place search fails: the list shows what the line search found.
        ServiceData.offline = true;
        try {
            ((EditText) inDialog(R.id.txt_search)).setText("1路");
            // Results come after the text is set, with no button press, so the wait covers the
            // search running.
            idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                // Line results carry PoiType 1, which is why an offline list holds nothing else.
                assertEquals(1, ((CustomPoiItem) results.getAdapter().getItem(i)).PoiType);
            }
        } finally {
            ServiceData.offline = false;
        }
        ((EditText) inDialog(R.id.txt_search)).setText("无此地名");
        // A name that matches no line and no place empties the list.
        idleUntil(() -> results.getAdapter().getCount() == 0);
        // Picking a line opens BusLineShowActivity with that line's id.
        choosePlace("1路");
        Intent lineIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusLineShowActivity.class.getName(), lineIntent.getComponent().getClassName());
        assertEquals("L1", lineIntent.getStringExtra("lineId"));
        main.findViewById(R.id.ll_bus_search).performClick();
        // Picking a place instead opens route planning to it, with the place's full name as
        // destination.
        choosePlace("恐龙园");
        Intent placeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), placeIntent.getComponent().getClassName());
        assertEquals("中华恐龙园", placeIntent.getStringExtra("EndAddressName"));
        // Chosen results are kept as history in the poiserach table of czxapp.db.
        SQLiteDatabase db = main.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT PoiType FROM poiserach order by inserTime desc", null);
        // Two rows, one for each item chosen in this test.
        assertEquals(2, c.getCount());
        c.close();
    }

    /**
     * Starts route planning to the given [latitude, longitude] pair, in the same order as the
     * LatLng values used elsewhere.
     */
    private static BusRouteActivity route(double[] to, String name) {
        Bundle extras = new Bundle();
        extras.putDoubleArray("EndAddressLatLng", to);
        extras.putString("EndAddressName", name);
        return start(BusRouteActivity.class, new Intent().putExtras(extras));
    }

    @Test
    public void busTripIsPlannedAndItsStepsShown() {
        KXUtil.currentLatLng = new LatLng(31.7737, 119.9590);
        // From the same start to a destination for which the first planned route is read.
        BusRouteActivity a = route(new double[]{31.8556, 119.9669}, "常州北站");
        ListView routes = a.findViewById(R.id.busRoutesListView);
        idleUntil(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        // Clicking the first route opens its step-by-step view.
        routes.performItemClick(null, 0, 0);
        BusRouteViewActivity view = follow(a, BusRouteViewActivity.class);
        assertEquals("常州北站", text(view, R.id.tv_end_address));
        String steps = texts(view.findViewById(R.id.ll_steps)).toString();
        assertTrue(steps, steps.contains("乘坐2路，文化宫上车，途经4站，常州北站下车"));
    }

    @Test
    public void noRouteGivesAnEmptyList() {
        KXUtil.currentLatLng = new LatLng(31.7737, 119.9590);
        // A destination far from the start, for which no bus route is found.
        BusRouteActivity a = route(new double[]{32.2, 120.5}, "远方");
        ListView routes = a.findViewById(R.id.busRoutesListView);
        // The adapter is set but holds nothing: an empty answer still produces a list.
        idleUntil(() -> routes.getAdapter() != null);
        assertEquals(0, routes.getAdapter().getCount());
        // No route view is opened when there is no route to open.
        assertFalse(shadowOf(a).getNextStartedActivity() != null);
        // Without network the search fails and no list is shown.
        ServiceData.offline = true;
        // Offline the search fails, and the adapter stays null, which tells a failed search apart
        // from an empty one.
        try {
            BusRouteActivity offline = route(new double[]{31.8556, 119.9669}, "常州北站");
            // Gives the failing search time to finish off the main thread before idle delivers its
            // result.
            sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((ListView) offline.findViewById(R.id.busRoutesListView)).getAdapter());
        } finally {
            ServiceData.offline = false;
        }
    }
}
