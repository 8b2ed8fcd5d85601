/*
 * Robolectric tests of MainActivity's taxi map, driven by simulated GPS fixes and by the shared
 * test server's data. The map locates itself, the place-search dialog fills the pickup and
 * destination, and calling a taxi creates an order whose state the screen follows by polling.
 * mapAtFirstFix is the usual starting point; chooseDestination and hail build on choosePlace.
 * pollUntil advances the main looper in 5-second steps so the screen's timed polls run. Tests that
 * change server.data put the old values back in finally blocks, so the following tests see the
 * defaults again.
 */
package com.midelia.czxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.midelia.czxapp.Util.KXUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class MainMapTest extends AppTest {
    /** A GPS fix (WGS-84) that the map shows at 文化宫. */
    static final double FIX_LAT = 31.775785, FIX_LNG = 119.954293;

    /**
     * Builds a GPS Location carrying the current wall-clock time and elapsed-realtime timestamp.
     * It then hands the fix to Robolectric's shadow LocationManager, which delivers it to the
     * listeners registered at that moment.
     */
    static void gpsFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Signs in and opens the map at the first GPS fix, the pickup found nearby. */
    static MainActivity mapAtFirstFix() {
        // Sign-in comes before start, and the fix comes after start so the started screen is
        // listening when it arrives. The wait ends once the pickup field shows the place found
        // near the fix.
        signedIn("M0001", "13800000001");
        MainActivity main = start(MainActivity.class, null);
        gpsFix(FIX_LAT, FIX_LNG);
        idleUntil(() -> text(main, R.id.txt_start_addres).equals("文化宫"));
        return main;
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or one of its subclasses.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    /**
     * Sends a down and then an up event at (0, 0), for controls that react to touch events rather
     * than to performClick.
     */
    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Chooses the first place the search finds for the keyword in the open place search. */
    static void choosePlace(String keyword) {
        ((EditText) inDialog(R.id.txt_search)).setText(keyword);
        // The search runs from the typed keyword; the result list is read only after its adapter
        // holds at least one place.
        ListView results = (ListView) inDialog(R.id.poi_list_view);
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Chooses the first result through the list's item-click path, with no row view and id 0.
        results.performItemClick(null, 0, 0);
    }

    static void chooseDestination(MainActivity main, String keyword) {
        touch(main.findViewById(R.id.taxi_tool_end_box));
        choosePlace(keyword);
        // The first fix puts the camera at latitude 31.7737, so passing 31.79 shows the camera has
        // moved north toward the chosen destination. For 北站 it settles at the midpoint 31.81465.
        idleUntil(() -> map(main).getCameraPosition().target.latitude > 31.79);
    }

    /** Lets the order poller run until the condition holds. */
    static void pollUntil(java.util.function.BooleanSupplier condition) {
        // At most 40 rounds, or 200 seconds of looper time. Each round runs the timers due within
        // 5 seconds and then sleeps 100 ms of real time, so answers from the server can arrive
        // before the next check.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            sleep(100);
        }
        // A last wait on the condition after the rounds, whether they ended early or ran out.
        idleUntil(condition);
    }

    /**
     * GPS is switched off before the screen starts, so the prompt shows at startup; its OK button
     * must open the system location settings.
     */
    @Test
    public void gpsOffAsksToOpenTheSettings() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        signedIn("M0001", "13800000001");
        MainActivity main = start(MainActivity.class, null);
        assertTrue(dialogText().contains("打开GPS提升定位准确度"));
        inDialog(R.id.common_dialog_ok_btn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** The shown dialog whose texts hold the given words. */
    static android.app.Dialog shownDialog(String words) {
        // Looks through every dialog shown so far, skips the ones no longer showing, and matches
        // on all texts under the window. It returns the first match, or null when none holds the
        // words.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains(words)) {
                return d;
            }
        }
        return null;
    }

    /**
     * With the server offering version 1.1, the update dialog and the GPS prompt are open
     * together. Cancelling the prompt must close only the prompt, and locating must still work
     * once GPS is on again.
     */
    @Test
    public void gpsPromptCancelledBesideAnUpdateOfferClosesItselfAndTheMapStillLocates() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The version is put back to 1.0 in the finally block, so later tests start without an
        // update offer.
        server.data.getAsJsonObject("version").addProperty("version", "1.1");
        signedIn("M0001", "13800000001");
        MainActivity main;
        try {
            main = start(MainActivity.class, null);
            idleUntil(() -> shownDialog("最新版本：V1.1") != null);
        } finally {
            server.data.getAsJsonObject("version").addProperty("version", "1.0");
        }
        shownDialog("打开GPS").findViewById(R.id.common_dialog_cancel_btn).performClick();
        assertNull(shownDialog("打开GPS"));
        assertNotNull(shownDialog("最新版本：V1.1"));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsFix(FIX_LAT, FIX_LNG);
        idleUntil(() -> text(main, R.id.txt_start_addres).equals("文化宫"));
    }

    @Test
    public void firstFixPlacesMeAndFindsThePickup() {
        // The accelerometer and magnetic sensors are added before the screen starts, so that it
        // can find them when it registers its listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MainActivity main = mapAtFirstFix();
        // The map loads after the screen resumed: the compass is listened to all the same.
        assertTrue(shadowOf(sensors).hasListener(main.myListener));
        // The stored position and the camera sit at 31.7737, the pickup's latitude, not at the raw
        // fix's 31.775785.
        assertEquals("文化宫", KXUtil.currentPoiItem.getTitle());
        assertEquals(31.7737, KXUtil.currentLatLng.latitude, 1e-6);
        assertEquals(31.7737, map(main).getCameraPosition().target.latitude, 1e-4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_my_location).getVisibility());
        // The camera is moved away to 31.80 first, so the my-location button must bring it back to
        // 31.7737.
        map(main).moveCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(new LatLng(31.80, 119.97)));
        main.findViewById(R.id.ll_my_location).performClick();
        assertEquals(31.7737, map(main).getCameraPosition().target.latitude, 1e-6);
    }

    /**
     * The help entry dials the hotline and closes the menu. The bus tab only hides the taxi box as
     * INVISIBLE, not GONE.
     */
    @Test
    public void sideMenuTabsAndHotline() {
        MainActivity main = mapAtFirstFix();
        main.findViewById(R.id.ll_Right_box).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_Menu_bg_box).getVisibility());
        main.findViewById(R.id.ll_menu_help).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:96196", dial.getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_Menu_bg_box).getVisibility());
        main.findViewById(R.id.ll_menu_lost).performClick();
        assertEquals(LostListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_bus_tab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bus_box).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.taxi_box).getVisibility());
        main.findViewById(R.id.ll_taxi_tab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_box).getVisibility());
    }

    @Test
    public void nearbyFreeTaxisAreShownAndCounted() {
        MainActivity main = mapAtFirstFix();
        // Waits until the count field is shown and no longer reads 0.
        idleUntil(() -> main.findViewById(R.id.taxi_tool_number) != null
                && !((TextView) main.findViewById(R.id.taxi_tool_number)).getText().toString().equals("0"));
        int cars = Integer.parseInt(text(main, R.id.taxi_tool_number));
        assertTrue(cars >= 1);
        int atPlatformPlace = 0;
        // Counts the platform's cars that have a map marker within 1 metre of their position,
        // stopping at the first marker for each car. The count must equal the number shown, so
        // each counted car appears once on the map.
        for (com.google.gson.JsonElement car : server.data.getAsJsonArray("taxis")) {
            for (com.amap.api.maps.model.Marker marker : map(main).markers) {
                if (metres(marker.getPosition(), car.getAsJsonObject()) < 1) {
                    atPlatformPlace++;
                    break;
                }
            }
        }
        assertEquals(cars, atPlatformPlace);
        // While the platform answers with an error page, the polling goes on, and shows cars again after.
        server.errorPages.put("/CZTaxi/V1.0/Car/getNearTaxi", 200);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.errorPages.clear();
        }
        ((TextView) main.findViewById(R.id.taxi_tool_number)).setText("");
        pollUntil(() -> text(main, R.id.taxi_tool_number).equals(String.valueOf(cars)));
    }

    /** Metres from a map position to where the platform has a car. */
    static float metres(LatLng position, JsonObject car) {
        // Straight-line distance in metres, from AMapUtils, between the position and the car's
        // "lat" and "lng" fields.
        return AMapUtils.calculateLineDistance(position, new LatLng(car.get("lat").getAsDouble(), car.get("lng").getAsDouble()));
    }

    @Test
    public void draggingTheMapPicksANewPickup() {
        MainActivity main = mapAtFirstFix();
        MapView mapView = main.findViewById(R.id.map);
        // A move after the down marks the pickup as being searched for. The up at (710, 696) ends
        // the drag, and the pickup is looked up again at the new camera position, which gives 南大街.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 600, 0));
        assertEquals("正在搜索位置...", text(main, R.id.txt_start_addres));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 710, 696, 0));
        idleUntil(() -> text(main, R.id.txt_start_addres).equals("南大街"));
    }

    @Test
    public void destinationSearchFitsBothEnds() {
        MainActivity main = mapAtFirstFix();
        chooseDestination(main, "北站");
        assertEquals("常州北站", text(main, R.id.txt_end_addres));
        // The camera centres between both ends: (31.7737 + 31.8556) / 2 = 31.81465.
        assertEquals((31.7737 + 31.8556) / 2, map(main).getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void noCallWithoutBothEnds() {
        MainActivity main = mapAtFirstFix();
        // With only a pickup and no destination, calling shows the prompt to choose both points.
        touch(main.findViewById(R.id.taxi_tool_call));
        assertTrue(dialogText().contains("请选择起始点或终点！"));
    }

    /** Hails a taxi from 文化宫 to the destination; the order waits for an answer. */
    private JsonObject hail(MainActivity main, String destination) {
        // Returns the order the server received last. Tests change its fields, such as "state", to
        // change what the server reports on the next poll.
        chooseDestination(main, destination);
        touch(main.findViewById(R.id.taxi_tool_call));
        idleUntil(() -> text(main, R.id.tv_Title).equals("等待应答"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.circleCountDownView1).getVisibility());
        return server.lastOrder();
    }

    @Test
    public void hailingATaxiWaitsThenACarIsAssignedAndArrives() {
        MainActivity main = mapAtFirstFix();
        JsonObject order = hail(main, "北站");
        assertEquals("常州北站", order.get("destination").getAsString());
        assertEquals("文化宫", order.get("gotonAddress").getAsString());
        // A car number starting with 苏D means a car has been assigned.
        pollUntil(() -> text(main, R.id.taxi_tool_car_no).startsWith("苏D"));
        assertEquals("等待接驾", text(main, R.id.tv_Title));
        String shown = text(main, R.id.taxi_tool_car_dis);
        assertTrue(shown.endsWith("米"));
        String carNo = text(main, R.id.taxi_tool_car_no);
        JsonObject car = null;
        // Finds the platform car with the shown number; the last match wins if numbers repeat.
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("taxis")) {
            if (e.getAsJsonObject().get("carNo").getAsString().equals(carNo)) {
                car = e.getAsJsonObject();
            }
        }
        LatLng pickup = new LatLng(order.get("custLatitude").getAsDouble(), order.get("custLongitude").getAsDouble());
        // The shown distance, in metres, must match the distance from the order's pickup to that
        // car, within 1 metre.
        assertEquals(metres(pickup, car), Float.parseFloat(shown.replace("米", "")), 1);
        pollUntil(() -> dialogText().contains("订单已完成"));
        inDialog(R.id.common_dialog_ok_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_tool_call).getVisibility());
    }

    @Test
    public void anAssignedCarIsDismissedWithOk() {
        MainActivity main = mapAtFirstFix();
        hail(main, "北站");
        pollUntil(() -> text(main, R.id.taxi_tool_car_no).startsWith("苏D"));
        // Dismissing the assigned car brings back the first step. A second order must then put its
        // own car's marker on the map again.
        touch(main.findViewById(R.id.taxi_tool_ok));
        assertEquals("常州•行", text(main, R.id.tv_Title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_tool_call).getVisibility());
        // The next order's car is on the map again.
        hail(main, "北站");
        pollUntil(() -> text(main, R.id.tv_Title).equals("等待接驾"));
        JsonObject car = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("taxis")) {
            if (e.getAsJsonObject().get("carNo").getAsString().equals(text(main, R.id.taxi_tool_car_no))) {
                car = e.getAsJsonObject();
            }
        }
        boolean shown = false;
        // A car counts as shown when any marker lies within 1 metre of its position.
        for (com.amap.api.maps.model.Marker marker : map(main).markers) {
            shown |= metres(marker.getPosition(), car) < 1;
        }
        assertTrue(shown);
    }

    @Test
    public void anOrderCancelledByThePlatformReturnsToTheFirstStep() {
        MainActivity main = mapAtFirstFix();
        JsonObject order = hail(main, "北站");
        // State 2 on the server's order makes the next poll report it as cancelled.
        order.addProperty("state", 2);
        pollUntil(() -> dialogText().contains("订单已取消！"));
        // The ended order is asked after no more: one dialog, however long it stays open.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int dialogs = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            dialogs += texts(d.getWindow().getDecorView()).toString().contains("订单已取消！") ? 1 : 0;
        }
        assertEquals(1, dialogs);
        inDialog(R.id.common_dialog_ok_btn).performClick();
        assertEquals("常州•行", text(main, R.id.tv_Title));
    }

    @Test
    public void aClosedMapAsksNoMoreAfterItsOrder() {
        signedIn("M0001", "13800000001");
        // Built through an ActivityController so the test can take the screen through pause, stop
        // and destroy itself.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        gpsFix(FIX_LAT, FIX_LNG);
        idleUntil(() -> text(main, R.id.txt_start_addres).equals("文化宫"));
        JsonObject order = hail(main, "北站");
        // The screen is destroyed before the order is cancelled. Three poll rounds later, no
        // cancel dialog may appear.
        screen.pause().stop().destroy();
        order.addProperty("state", 2);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shownDialog("订单已取消！"));
    }

    @Test
    public void aFirstFixWhileAnOrderWaitsLeavesItsPickup() {
        // The current pickup is cleared, so the pickup comes from the search and the order is
        // placed before any fix arrives.
        KXUtil.currentPoiItem = null;
        signedIn("M0001", "13800000001");
        MainActivity main = start(MainActivity.class, null);
        touch(main.findViewById(R.id.taxi_tool_start_box));
        choosePlace("文化宫");
        hail(main, "北站");
        gpsFix(FIX_LAT, FIX_LNG);
        // The late fix sets the current place but must leave the waiting order and its cancel
        // button in place.
        idleUntil(() -> KXUtil.currentPoiItem != null);
        assertEquals("等待应答", text(main, R.id.tv_Title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_tool_cancel).getVisibility());
    }

    @Test
    public void backOnTheMapAsksWhetherToQuit() {
        MainActivity main = mapAtFirstFix();
        // True from onKeyDown means the back key was handled by the quit dialog rather than
        // closing the screen.
        assertTrue(main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK)));
        assertTrue(dialogText().contains("是否退出"));
    }

    @Test
    public void cancellingAWaitingOrder() {
        MainActivity main = mapAtFirstFix();
        JsonObject order = hail(main, "北站");
        // Cancelling sets the server's order to state 2, brings back the call button and hides the
        // countdown.
        touch(main.findViewById(R.id.taxi_tool_cancel));
        idleUntil(() -> order.get("state").getAsInt() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_tool_call).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.circleCountDownView1).getVisibility());
    }

    @Test
    public void countdownRunningOutCancelsTheOrder() {
        // Every taxi gets orderId -1 for this test, and the key is removed again in the finally
        // block.
        server.data.getAsJsonArray("taxis").forEach(t -> t.getAsJsonObject().addProperty("orderId", -1));
        try {
            MainActivity main = mapAtFirstFix();
            JsonObject order = hail(main, "北站");
            // Runs 121 seconds of looper time in one step, past the countdown, which must end in
            // the no-car dialog and a cancelled order.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertTrue(dialogText().contains("周边无空车"));
            idleUntil(() -> order.get("state").getAsInt() == 2);
            idleUntil(() -> text(main, R.id.tv_Title).equals("常州•行"));
        } finally {
            server.data.getAsJsonArray("taxis").forEach(t -> t.getAsJsonObject().remove("orderId"));
        }
    }

    @Test
    public void noCarAnswerReturnsToTheFirstStep() {
        // Both server settings go back to their defaults in the finally block: orderId is removed
        // and noCarSeconds returns to 180.
        server.data.getAsJsonArray("taxis").forEach(t -> t.getAsJsonObject().addProperty("orderId", -1));
        server.data.getAsJsonObject("settings").addProperty("noCarSeconds", 0);
        try {
            MainActivity main = mapAtFirstFix();
            hail(main, "北站");
            pollUntil(() -> dialogText().contains("周边无空车或无司机抢答"));
            inDialog(R.id.common_dialog_ok_btn).performClick();
            assertEquals("常州•行", text(main, R.id.tv_Title));
            assertNotNull(main.findViewById(R.id.taxi_tool_call));
            assertEquals(View.VISIBLE, main.findViewById(R.id.taxi_tool_call).getVisibility());
        } finally {
            server.data.getAsJsonArray("taxis").forEach(t -> t.getAsJsonObject().remove("orderId"));
            server.data.getAsJsonObject("settings").addProperty("noCarSeconds", 180);
        }
    }
}
