/*
 * Shows one bus line on an AMap map: the Line handed over in the launching Intent fills a header
 * with its name, end stations, first and last times and fare, the camera centers on the station
 * flagged Default, and a BusLineOverlay draws the line. The activity also acts as the map's
 * info-window adapter, building a popup for markers that carry a Bus or LineStation object.
 * Lifecycle callbacks are forwarded to the MapView, and the overlay is started on resume and
 * stopped on pause, stop and destroy.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.midelia.czxapp.entities.bus.Bus;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.LineStation;
import com.midelia.czxapp.overlay.BusLineOverlay;

public class BusLineMapShowActivity extends Activity implements AMap.InfoWindowAdapter  {

    /**
     * Line read from the "line" extra; the header, the camera position and the overlay all read
     * from it.
     */
    private Line _Line;
    private Context context;
    private TextView tv_Title;
    private TextView tv_start_address;
    private TextView tv_end_address;
    private TextView tv_other_info;
    private LinearLayout ll_Left_Box;
    private MapView mMapView = null;
    private AMap aMap;
    private boolean isFirst = false;
    private BusLineOverlay _BusLineOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_map_show);

        // A launch without the "line" extra leaves this null, and the header code below then
        // throws.
        _Line = (Line) getIntent().getSerializableExtra("line");
        context = this;

        tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_start_address = (TextView) findViewById(R.id.tv_start_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        tv_other_info = (TextView) findViewById(R.id.tv_other_info);
        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        tv_Title.setText(_Line.Line_Name);
        tv_start_address.setText(_Line.Start_Station_Name);
        tv_end_address.setText(_Line.End_Station_Name);
        tv_other_info.setText("首班： " + _Line.Start_Time+"   末班："+ _Line.End_Time+"   票价："+_Line.Ticket+"元");

        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = (MapView) findViewById(R.id.map);

        // The field is still null during onCreate of a new instance, so the map is fetched from
        // the view here.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        //设置amap的属性
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoBottomMargin(-50);//隐藏logo
        uiSettings.setRotateGesturesEnabled(false);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // Falls back to the first station when none is flagged; flags [false, true, true] pick
        // index 1 because the loop stops at the first match. An empty StationList makes the get
        // below throw.
        int DefaultIndex=0;
        for(int i=0;i< _Line.StationList.size();i++){
            if (_Line.StationList.get(i).Default==true){
                DefaultIndex=i;
                break;
            }
        }
        LatLng latlng = new LatLng(_Line.StationList.get(DefaultIndex).LatLng.latitude,  _Line.StationList.get(DefaultIndex).LatLng.longitude);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        // Routes popup creation for every marker on this map to getInfoWindow below.
        aMap.setInfoWindowAdapter(this);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        // show() draws the line now; Start and Stop are then driven from onResume and from
        // onPause, onStop and onDestroy.
        _BusLineOverlay=new BusLineOverlay(context,aMap, _Line,false);
        _BusLineOverlay.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bus_line_map_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null is returned for markers without an attached object. The class test is exact, so a
        // subclass of Bus or LineStation gets the inflated layout without its texts being set.
        View infoWindow = null;
        if (marker.getObject() != null) {
            infoWindow = LayoutInflater.from(context).inflate(R.layout.map_info_window, null);
            TextView tv_info = (TextView) infoWindow.findViewById(R.id.tv_info);
            TextView tv_other = (TextView) infoWindow.findViewById(R.id.tv_other);
            if (marker.getObject().getClass() == Bus.class) {
                tv_info.setText(((Bus) marker.getObject()).BusId);
                // The destination is read back from the header's end-station text set in onCreate.
                tv_other.setText("开往 "+tv_end_address.getText());
                tv_other.setVisibility(View.VISIBLE);
            }else if (marker.getObject().getClass() == LineStation.class){
                tv_info.setText(((LineStation) marker.getObject()).Station_Name);
                tv_other.setVisibility(View.GONE);
            }
        }
        return infoWindow;

    }


    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        if (_BusLineOverlay != null) {
            // Stop is also called from onPause and onStop, so it can run up to three times as the
            // activity goes away.
            _BusLineOverlay.Stop();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // The MapView resumes before the overlay restarts; onPause undoes these steps in the
        // opposite order.
        mMapView.onResume();

        if (_BusLineOverlay != null) {
            _BusLineOverlay.Start();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (_BusLineOverlay != null) {
            _BusLineOverlay.Stop();
        }
        mMapView.onPause();

        super.onPause();
    }


    @Override
    protected void onStop() {
        if (_BusLineOverlay != null) {
            _BusLineOverlay.Stop();
        }
        super.onStop();
    }

}
