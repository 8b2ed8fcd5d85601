/*
 * Searches public-transit routes between two points with the AMap RouteSearch service and lists
 * the returned paths. The destination's coordinates and name come from the Intent, and the start
 * defaults to the device's current position labelled "我的位置". Tapping either end opens a shared
 * PoiSearchView whose choice replaces that end and reruns the search; the exchange button swaps
 * both ends and reruns it too. Tapping a listed path stores it in KXUtil.currentBusPath and opens
 * BusRouteViewActivity with the two names, so that screen reads the path from the shared field.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.control.Adapter.BusRoutesListViewAdapter;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.control.widget.CustomPoiItem;
import com.midelia.czxapp.control.widget.PoiSearchView;

public class BusRouteActivity extends Activity {

    private LinearLayout ll_Left_Box,ll_exchange,tool_end_box,tool_start_box;
    /**
     * Origin and destination of the query; each change to them is followed by a call to
     * BusRouteSearch.
     */
    private LatLng EndLatLng,StartLatLng;
    private Context context;
    private PoiSearchView mPoiSearchView;
    /**
     * Display names kept alongside the header texts; the label "我的位置" marks an end that still uses
     * the current position.
     */
    private String EndAddressName="",StartAddressName="我的位置";
    private CustomListView busRoutesListView;
    private TextView tv_start_address,tv_end_address;
    private BusRoutesListViewAdapter adapter = null;
    private RouteSearch currentRouteSearch = null; //最近一次的查询



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route);
        // The extra must hold at least two values, latitude at index 0 and longitude at index 1; a
        // missing extra throws here.
        EndLatLng = new LatLng(getIntent().getDoubleArrayExtra("EndAddressLatLng")[0], getIntent().getDoubleArrayExtra("EndAddressLatLng")[1]);
        context=BusRouteActivity.this;
        EndAddressName = getIntent().getStringExtra("EndAddressName");
        tv_start_address= (TextView) findViewById(R.id.tv_start_address);
        tv_end_address= (TextView) findViewById(R.id.tv_end_address);
        busRoutesListView = (CustomListView) findViewById(R.id.busRoutesListView);
        tv_start_address.setText("我的位置");
        tv_end_address.setText(EndAddressName);
        // The start shares KXUtil.currentLatLng's object; if that is null, the first search throws
        // when it reads the latitude.
        StartLatLng = KXUtil.currentLatLng;
        // Built after setContentView so that the content frame returned by getContentView already
        // exists.
        mPoiSearchView =new PoiSearchView(getContentView(),context);

        tool_start_box=(LinearLayout) findViewById(R.id.tool_start_box);
        tool_start_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one PoiSearchView serves both ends, so each tap installs its own listener,
                // and the box opened last decides which end a selection changes.
                mPoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener() {
                    @Override
                    public void OnSelected(CustomPoiItem _CustomPoiItem) {
                        StartLatLng = new LatLng(_CustomPoiItem.getLatLonPoint().getLatitude(), _CustomPoiItem.getLatLonPoint().getLongitude());
                        tv_start_address.setText(_CustomPoiItem.getTitle());
                        StartAddressName=_CustomPoiItem.getTitle();
                        BusRouteSearch();
                    }
                });
                mPoiSearchView.setTip("您从哪儿出发");
                // An end still labelled "我的位置" opens with an empty search title instead of that
                // label.
                if (!StartAddressName.equals("我的位置")){
                    mPoiSearchView.setTitle(StartAddressName);
                }else{
                    mPoiSearchView.setTitle("");
                }
                mPoiSearchView.show();
            }
        });

        tool_end_box=(LinearLayout) findViewById(R.id.tool_end_box);
        tool_end_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener() {
                    @Override
                    public void OnSelected(CustomPoiItem _CustomPoiItem) {
                        EndLatLng = new LatLng(_CustomPoiItem.getLatLonPoint().getLatitude(), _CustomPoiItem.getLatLonPoint().getLongitude());
                        tv_end_address.setText(_CustomPoiItem.getTitle());
                        EndAddressName=_CustomPoiItem.getTitle();
                        BusRouteSearch();
                    }
                });
                mPoiSearchView.setTip("您要去哪儿");
                // After an exchange the end can carry the "我的位置" label, so the same check is
                // needed here.
                if (!EndAddressName.equals("我的位置")){
                    mPoiSearchView.setTitle(EndAddressName);
                }else{
                    mPoiSearchView.setTitle("");
                }
                mPoiSearchView.show();
            }
        });

        // Runs once with the Intent destination and the current position; its result fills the
        // list later, through the listener.
        BusRouteSearch();

        ll_Left_Box=(LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ll_exchange=(LinearLayout) findViewById(R.id.ll_exchange);
        ll_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are read from the header, swapped through the texts, then read again, so
                // they follow what is shown. With start "我的位置" and end "Museum", the header
                // becomes "Museum" to "我的位置", and the coordinates swap with them.
                StartAddressName = tv_start_address.getText().toString();
                EndAddressName = tv_end_address.getText().toString();
                LatLng t=StartLatLng;
                StartLatLng=EndLatLng;
                EndLatLng=t;
                tv_start_address.setText(EndAddressName);
                tv_end_address.setText(StartAddressName);
                StartAddressName = tv_start_address.getText().toString();
                EndAddressName = tv_end_address.getText().toString();
                BusRouteSearch();
            }
        });



        busRoutesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Names are refreshed from the header so the next screen gets the labels currently
                // shown.
                StartAddressName = tv_start_address.getText().toString();
                EndAddressName = tv_end_address.getText().toString();
                // The position indexes the paths of the latest accepted search, because each
                // accepted result replaces the adapter.
                KXUtil.currentBusPath= adapter.getItem(position);
                Intent intent = new Intent(context, BusRouteViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("StartAddressName", StartAddressName);
                bundle.putString("EndAddressName", EndAddressName);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }
    private View getContentView() {
        return BusRouteActivity.this.findViewById(android.R.id.content);
    }

    /**
     * Each call builds a new RouteSearch with its own listener. Only the latest search's result
     * replaces the adapter.
     */
    public void BusRouteSearch() {
        // Each call creates a new RouteSearch, so every request has its own object, which the
        // listener compares with currentRouteSearch. If two quick swaps start searches A and B and
        // A's reply arrives after B's, A no longer matches and is dropped.
        final RouteSearch routeSearch = new RouteSearch(this);
        currentRouteSearch = routeSearch;
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
                // 查询失败时结果为空；较早的查询晚到时不再覆盖
                if (rCode == 1000 && routeSearch == currentRouteSearch) {
                    // A matching result rebuilds the adapter from all returned paths, replacing
                    // the previous list.
                    adapter = new BusRoutesListViewAdapter ( context, result.getPaths() );
                    busRoutesListView.setAdapter (adapter);
                }

            }

            // Only a bus query is issued here, so the other route callbacks are left empty.
            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int rCode) {

            }
        });
        LatLonPoint S = new LatLonPoint ( StartLatLng.latitude, StartLatLng.longitude );//定义了一 个起点
        LatLonPoint E = new LatLonPoint ( EndLatLng.latitude, EndLatLng.longitude );//定义了一 个终点
        // Start and end are passed in that order, so an exchange reverses the direction of the
        // trip.
        RouteSearch.FromAndTo ft=new RouteSearch.FromAndTo ( S, E );
        // 公交策略 4，城市编码 0519，不含夜班车
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery ( ft, 4, "0519", 0 );
        // The call is asynchronous; the result arrives through the listener set above, not as a
        // return value.
        routeSearch.calculateBusRouteAsyn ( query );

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bus_route, menu);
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


}
