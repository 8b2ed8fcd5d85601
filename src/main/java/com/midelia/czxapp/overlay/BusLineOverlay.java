/*
 * Draws one bus line on an AMap map and animates the buses reported for it. The line's Gps string
 * is parsed into points in a constructor or setlineInfo. show() clears earlier drawings and calls
 * addToMap, which adds a textured polyline, start and end markers and a marker per LineStation,
 * then starts a GetBusByLine poller. Each poll result is reconciled against
 * _CustomSmoothMoveMarkers by BusId: known buses animate when RecTime changes, new ones get a
 * marker, and missing ones are destroyed. The VISIBLE flag, set by show, hidden and setVISIBLE,
 * makes a result that arrives while hidden drop bus markers instead of drawing them.
 */
package com.midelia.czxapp.overlay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceLocation;
import com.midelia.czxapp.R;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.travel.GetBusByLine;
import com.midelia.czxapp.control.widget.CustomSmoothMoveMarker;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Bus;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.LineStation;

import java.util.ArrayList;
import java.util.List;

public class BusLineOverlay {
    private AMap aMap;
    private Marker StartMarker;
    private Marker EndMarker;
    private Polyline mBusLinePolyline;
    private Context mContext;
    /**
     * Copied from line.Line_Type and passed to GetBusByLine along with the line id.
     */
    private int LineType = 0;
    /**
     * Read by the poll callback; when false, the next result destroys all bus markers instead of
     * updating them.
     */
    private boolean VISIBLE = true;
    /**
     * One marker per bus on the map; each marker's obj holds its latest Bus, whose BusId is the
     * match key between polls.
     */
    private List<CustomSmoothMoveMarker> _CustomSmoothMoveMarkers = new ArrayList<>();
    public GetBusByLine _GetBusByLine;
    /**
     * Station markers from the last addToMap, destroyed by remove and hidden.
     */
    private List<Marker> StationMarkers = new ArrayList<>();
    private Line lineInfo;
    /**
     * Points parsed from the line's Gps string, in string order.
     */
    private List<LatLng> ListGps;
    /**
     * Points actually drawn; the assignments point it at the same list as ListGps, not at a copy.
     */
    private List<LatLng> currentListGps;
    /**
     * Forwarded to aMap.addMarkers when the start and end markers are added; only the
     * four-argument constructor sets it.
     */
    private boolean moveCamera = false;
    private boolean isChangebearing = false;
    /**
     * Hold the last start and end icons created, so destroyBit can recycle them.
     */
    private BitmapDescriptor startBit;
    private BitmapDescriptor endBit;
    private BitmapDescriptor busBit;

    /**
     * Only parses and stores; nothing is drawn and no polling starts until show() is called.
     */
    public BusLineOverlay(Context context, AMap map, Line line) {

        mContext = context;
        ListGps = new ArrayList<>();
        // Gps 格式：经度,纬度;经度,纬度;...
        if (!line.Gps.equals("")) {
            // Index 0 of each segment is longitude and index 1 is latitude, so
            // "113.1,23.2;113.3,23.4" yields (lat 23.2, lng 113.1), then (lat 23.4, lng 113.3).
            for (String str : line.Gps.split(";")) {
                // Empty segments are skipped; a segment without a comma throws
                // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException.
                if (!str.equals("")) {
                    // TraceLocation only carries the two values into the LatLng.
                    TraceLocation mTraceLocation = new TraceLocation();
                    mTraceLocation.setLatitude(Double.valueOf(str.split(",")[1]));
                    mTraceLocation.setLongitude(Double.valueOf(str.split(",")[0]));
                    LatLng desLatLng = new LatLng(mTraceLocation.getLatitude(), mTraceLocation.getLongitude());
                    ListGps.add(desLatLng);
                }
            }
        }
        currentListGps = ListGps;
        aMap = map;
        lineInfo = line;
        LineType = line.Line_Type;
    }

    /**
     * Same parsing as the three-argument constructor, and also sets moveCamera.
     */
    public BusLineOverlay(Context context, AMap map, Line line, boolean moveCamera) {
        this.moveCamera = moveCamera;
        mContext = context;
        ListGps = new ArrayList<>();
        if (!line.Gps.equals("")) {
            for (String str : line.Gps.split(";")) {
                if (!str.equals("")) {
                    TraceLocation mTraceLocation = new TraceLocation();
                    mTraceLocation.setLatitude(Double.valueOf(str.split(",")[1]));
                    mTraceLocation.setLongitude(Double.valueOf(str.split(",")[0]));
                    LatLng desLatLng = new LatLng(mTraceLocation.getLatitude(), mTraceLocation.getLongitude());
                    ListGps.add(desLatLng);
                }
            }
        }
        currentListGps = ListGps;
        aMap = map;
        lineInfo = line;
        LineType = line.Line_Type;
    }

    /**
     * Only the polyline's visibility changes here; the start, end, station and bus markers stay as
     * they are. With showBus false, though, the next poll result destroys the bus markers.
     */
    public void setVISIBLE(boolean showBus) {
        VISIBLE = showBus;
        if (mBusLinePolyline != null) {
            mBusLinePolyline.setVisible(showBus);
        }
    }

    /**
     * No-op hook: camera movement does not change the overlay.
     */
    public void onCameraChange(CameraPosition mCameraPosition) {

    }

    public void onCameraChangeFinish(CameraPosition mCameraPosition) {

    }

    /**
     * Replaces the line and redraws. It parses the new Gps string, Stop halts the old poller,
     * remove clears the old drawings, and show draws the new line and starts a poller for the new
     * Line_Id. An empty Gps string gives no start or end markers, but stations are still drawn.
     */
    public void setlineInfo(Line line) {

        lineInfo = line;
        ListGps = new ArrayList<>();
        if (!line.Gps.equals("")) {
            for (String str : line.Gps.split(";")) {
                if (!str.equals("")) {
                    TraceLocation mTraceLocation = new TraceLocation();
                    mTraceLocation.setLatitude(Double.valueOf(str.split(",")[1]));
                    mTraceLocation.setLongitude(Double.valueOf(str.split(",")[0]));
                    LatLng desLatLng = new LatLng(mTraceLocation.getLatitude(), mTraceLocation.getLongitude());
                    ListGps.add(desLatLng);
                }
            }
        }
        currentListGps = ListGps;
        LineType = line.Line_Type;

        Stop();
        remove();
        show();
    }

    public void show() {
        VISIBLE = true;
        // Everything drawn before, stations and buses too, goes before the line is drawn again.
        remove();
        // Drawing always uses the full parsed line.
        currentListGps = ListGps;
        addToMap();
        if (mBusLinePolyline != null) {
            mBusLinePolyline.setVisible(true);
        }
        // Start and end markers stay null until a line with at least one point has been drawn,
        // hence the checks.
        if (StartMarker != null) {
            StartMarker.setVisible(true);
        }
        if (EndMarker != null) {
            EndMarker.setVisible(true);
        }
    }

    /**
     * Builds options at currentListGps[index]: index 0 gets the start icon, the last index the end
     * icon, and any other index the default icon. On a one-point line index 0 is also the last,
     * and the start check comes first, so both markers show the start icon.
     */
    private MarkerOptions getMarkerOptions(int index) {
        MarkerOptions options = new MarkerOptions().position(
                new LatLng(currentListGps.get(index).latitude,
                        currentListGps.get(index).longitude)
        );
        if (index == 0) {
            options.icon(getStartBitmapDescriptor());
        } else if (index == (currentListGps.size() - 1)) {
            options.icon(getEndBitmapDescriptor());
        }
        return options;
    }

    /**
     * Stops polling and destroys bus and station markers, but the polyline and start/end markers
     * are only hidden; show() later removes them through remove() before drawing again. A poll
     * result delivered after this call finds VISIBLE false and destroys bus markers rather than
     * drawing them.
     */
    public void hidden() {
        VISIBLE = false;
        if (_GetBusByLine != null) {
            _GetBusByLine.Stop();
        }
        for (CustomSmoothMoveMarker busMarker : _CustomSmoothMoveMarkers) {
            busMarker.destroy();
        }
        for (Marker busMarker : StationMarkers) {
            busMarker.destroy();
        }
        // Fresh lists, so a later remove() does not destroy these markers a second time.
        StationMarkers = new ArrayList<>();
        _CustomSmoothMoveMarkers = new ArrayList<>();
        if (mBusLinePolyline != null) {
            mBusLinePolyline.setVisible(false);
        }
        if (StartMarker != null) {
            StartMarker.setVisible(false);
        }
        if (EndMarker != null) {
            EndMarker.setVisible(false);
        }
        if (mBusLinePolyline != null) {
            mBusLinePolyline.setVisible(false);
        }
    }

    public void Stop() {
        if (_GetBusByLine != null) {
            _GetBusByLine.Stop();
        }
    }

    /**
     * Does nothing until addToMap has created a poller.
     */
    public void Start() {
        if (_GetBusByLine != null) {
            _GetBusByLine.Start();
        }
    }

    private void addToMap() {
        // The polyline is added even when currentListGps is empty.
        mBusLinePolyline = aMap.addPolyline(new PolylineOptions()
                .addAll(currentListGps)
                .color(Color.parseColor("#467df7"))
                .setCustomTexture(BitmapDescriptorFactory
                        .fromResource(R.drawable.route_textture_orange))
                .setUseTexture(true)
                .width(70.0f));
        // Start and end markers need at least one point. addMarkers returns them in list order, so
        // entry 0 is the start and entry 1 the end; moveCamera is passed as addMarkers' camera
        // flag.
        if (currentListGps.size() > 0) {
            ArrayList<MarkerOptions> list = new ArrayList<MarkerOptions>();
            list.add(getMarkerOptions(0));
            list.add(getMarkerOptions(currentListGps.size() - 1));
            ArrayList<Marker> Markers = aMap.addMarkers(list, moveCamera);
            StartMarker = Markers.get(0);
            EndMarker = Markers.get(1);
            StartMarker.setInfoWindowEnable(false);
            EndMarker.setInfoWindowEnable(false);
        }

        StationMarkers = new ArrayList<>();

        // One marker per LineStation, centred on its own LatLng. The LineStation is attached with
        // setObject so code handling the marker can read it back.
        for (LineStation station : lineInfo.StationList) {
            MarkerOptions myOption = new MarkerOptions();
            LatLng _LatLng = new LatLng(station.LatLng.latitude, station.LatLng.longitude);
            myOption.position(_LatLng);
            myOption.draggable(false);
            myOption.anchor(0.5f, 0.5f);
            myOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.busstation_normal)));
            myOption.setFlat(false);
            Marker StationMarker = aMap.addMarker(myOption);
            StationMarker.setObject(station);
            StationMarkers.add(StationMarker);
        }

        // When addToMap runs from show(), remove() has already destroyed the old bus markers.
        _CustomSmoothMoveMarkers = new ArrayList<>();

        // Stopping the previous poller keeps two pollers from feeding the same marker list.
        if (_GetBusByLine != null)
            _GetBusByLine.Stop();
        // Polls for this line's buses, passing lineInfo.Line_Id, LineType and 5000; each success
        // delivers a BaseResponse whose value is the bus list.
        _GetBusByLine = new GetBusByLine(lineInfo.Line_Id, LineType, 5000);
        _GetBusByLine.setOnListener(new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object obj) {
                // After hidden() or setVISIBLE(false), a result only clears the bus markers and is
                // otherwise ignored.
                if (!VISIBLE) {
                    for (CustomSmoothMoveMarker busMarker : _CustomSmoothMoveMarkers) {
                        busMarker.destroy();
                    }
                    _CustomSmoothMoveMarkers = new ArrayList<>();
                    return;
                }
                // Unchecked cast: the result must be a BaseResponse holding a List<Bus>.
                BaseResponse<List<Bus>> _ResponseCarList = (BaseResponse<List<Bus>>) obj;
                Log.i("carbus", String.valueOf(_ResponseCarList.value.size()));
                List<Bus> Buss = new ArrayList<>();
                for (Bus _Bus : _ResponseCarList.value) {
                    List<LatLng> ListStepGps = new ArrayList<>();
                    // StepGps uses the same longitude,latitude format as the line's Gps and is
                    // parsed the same way.
                    if (!_Bus.StepGps.equals("")) {
                        for (String str : _Bus.StepGps.split(";")) {
                            if (!str.equals("")) {
                                TraceLocation mTraceLocation = new TraceLocation();
                                mTraceLocation.setLatitude(Double.valueOf(str.split(",")[1]));
                                mTraceLocation.setLongitude(Double.valueOf(str.split(",")[0]));
                                LatLng desLatLng = new LatLng(mTraceLocation.getLatitude(), mTraceLocation.getLongitude());
                                ListStepGps.add(desLatLng);
                            }
                        }
                    }
                    // -1 means this BusId has no marker yet.
                    int index = -1;
                    for (int i = 0; i < _CustomSmoothMoveMarkers.size(); i++) {
                        if (_Bus.BusId.equals(((Bus) _CustomSmoothMoveMarkers.get(i).obj).BusId)) {
                            // 只有上报时间变化时才移动已有车辆
                            if (!_Bus.RecTime.equals(((Bus) _CustomSmoothMoveMarkers.get(i).obj).RecTime) && ListStepGps.size() > 1) {
                                moveBusMarker(i, _Bus, ListStepGps);
                            }
                            // A known bus whose RecTime is unchanged, or which has fewer than two
                            // step points, keeps its marker and its old Bus object.
                            index = i;
                            break;
                        }
                    }
                    // A new bus gets a marker only with at least two step points, since a smooth
                    // move needs a start and an end. Otherwise it has no marker this round but may
                    // get one on a later poll.
                    if (ListStepGps.size() > 1 && index == -1) {
                        moveBusMarker(index, _Bus, ListStepGps);
                    }
                    // Every returned bus is collected, with or without a marker, for the removal
                    // pass below.
                    Buss.add(_Bus);
                }
                // 移除本次结果中已不存在的车辆
                List<CustomSmoothMoveMarker> bustempMarkers = new ArrayList<>();
                // Example: with markers for buses A and B and a result holding B and C, B is kept
                // (moved if its RecTime changed), C is kept, and A is destroyed. C's marker is
                // already in _CustomSmoothMoveMarkers because moveBusMarker appends it.
                for (CustomSmoothMoveMarker _CustomSmoothMoveMarker : _CustomSmoothMoveMarkers) {
                    boolean isExist = false;
                    for (Bus _Bus : Buss) {
                        if (_Bus.BusId.equals(((Bus) _CustomSmoothMoveMarker.obj).BusId)) {
                            isExist = true;
                            bustempMarkers.add(_CustomSmoothMoveMarker);
                            break;
                        }
                    }
                    if (!isExist) {
                        _CustomSmoothMoveMarker.destroy();
                    }
                }
                // Only markers matched to a returned bus carry over to the next poll.
                _CustomSmoothMoveMarkers = bustempMarkers;
            }

            @Override
            public void OnError(String mErrInfo) {
            }
        });
        _GetBusByLine.Start();
    }

    /**
     * Animates the marker at index along the given points. With index -1 it creates a marker for
     * the bus, appends it to _CustomSmoothMoveMarkers and uses the new last index. Both callers
     * pass at least two points.
     */
    public void moveBusMarker(int index, Bus _Bus, List<LatLng> ListStepGps) {
        if (index == -1) {
            CustomSmoothMoveMarker _CustomSmoothMoveMarker = new CustomSmoothMoveMarker(aMap, _Bus);
            _CustomSmoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_bus_poiner));
            _CustomSmoothMoveMarkers.add(_CustomSmoothMoveMarker);
            index = _CustomSmoothMoveMarkers.size() - 1;
            // 新车辆只使用最后两个点
            List<LatLng> tempStepGps = new ArrayList<>();
            // A new bus moves only along its last two points, so it does not replay its whole
            // path: with five step points, only points 4 and 5 are used; with exactly two, both
            // are kept as they are.
            if (ListStepGps.size() > 2) {
                tempStepGps.add(ListStepGps.get(ListStepGps.size() - 2));
                tempStepGps.add(ListStepGps.get(ListStepGps.size() - 1));
                ListStepGps = tempStepGps;
            }
        }
        _CustomSmoothMoveMarkers.get(index).setObject(_Bus);
        // Any running animation is stopped before new points are set.
        _CustomSmoothMoveMarkers.get(index).stopMove();
        // The null check covers a CustomSmoothMoveMarker with no underlying map marker.
        if (_CustomSmoothMoveMarkers.get(index).getMarker() != null) {
            _CustomSmoothMoveMarkers.get(index).getMarker().setAnchor(0.5f, 0.5f);
            _CustomSmoothMoveMarkers.get(index).getMarker().setObject(_Bus);
        }
        // The callback reads obj to match BusId and compare RecTime, so it must hold the latest
        // Bus.
        _CustomSmoothMoveMarkers.get(index).obj = _Bus;
        _CustomSmoothMoveMarkers.get(index).setPoints(ListStepGps);
        _CustomSmoothMoveMarkers.get(index).setTotalDuration(10);
        _CustomSmoothMoveMarkers.get(index).startSmoothMove();
    }

    /**
     * Full teardown: stops polling, removes everything drawn and recycles the cached start and end
     * icons.
     */
    public void Destroy() {
        if (_GetBusByLine != null) {
            _GetBusByLine.Stop();
        }
        remove();
        destroyBit();
    }

    /**
     * Destroys the bus and station markers and removes the polyline and start/end markers. It does
     * not stop the poller, clear the lists or null the fields; addToMap and hidden replace the
     * lists.
     */
    public void remove() {
        for (CustomSmoothMoveMarker busMarker : _CustomSmoothMoveMarkers) {
            busMarker.destroy();
        }
        for (Marker busMarker : StationMarkers) {
            busMarker.destroy();
        }
        if (mBusLinePolyline != null) {
            mBusLinePolyline.remove();
        }
        if (StartMarker != null) {
            StartMarker.remove();
        }
        if (EndMarker != null) {
            EndMarker.remove();
        }
    }

    /**
     * Recycles only the icons currently held in the fields and nulls them, so a second call does
     * nothing.
     */
    private void destroyBit() {

        if (startBit != null) {
            startBit.recycle();
            startBit = null;
        }
        if (endBit != null) {
            endBit.recycle();
            endBit = null;
        }
        if (busBit != null) {
            busBit.recycle();
            busBit = null;
        }
    }

    /**
     * 起点的图标
     */
    protected BitmapDescriptor getStartBitmapDescriptor() {
        // Creates a new descriptor on every call; the field keeps the latest one for destroyBit.
        startBit = BitmapDescriptorFactory.fromResource(R.drawable.icon_route_start);
        return startBit;
    }

    /**
     * 终点的图标
     */
    protected BitmapDescriptor getEndBitmapDescriptor() {
        endBit = BitmapDescriptorFactory.fromResource(R.drawable.icon_route_end);
        return endBit;
    }

    /**
     * 自定义的线颜色
     */
    protected int getBusColor() {
        return Color.parseColor("#537edc");
    }

    /**
     * Returns an empty string for every linetype.
     */
    protected String getSnippet(int linetype) {
        return "";
    }

    /**
     * 公交路线宽度
     */
    protected float getBuslineWidth() {
        return 18f;
    }
}
