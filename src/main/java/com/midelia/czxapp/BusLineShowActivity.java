/*
 * Lists the stations of one bus line in one direction. The line id and direction type come from
 * the Intent; getBusLine fetches the line asynchronously, and its success handler fills the header
 * and calls showStation, which flags the station nearest the user's current position and rebuilds
 * the list adapter. Tapping a station moves that flag, the exchange button refetches the opposite
 * direction, and the right-hand button hands the current Line, flags included, to
 * BusLineMapShowActivity. The adapter is started on resume and dismissed on pause, stop, destroy
 * and each rebuild.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.bus.LineApi;
import com.midelia.czxapp.control.Adapter.BusLineStationViewAdapter;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.LineStation;

import java.util.List;

public class BusLineShowActivity extends Activity {


    private CustomListView busLineStationView;
    private LinearLayout ll_Left_Box,ll_exchange,ll_Right_box;
    private TextView tv_start_address,tv_end_address,tv_other_info,tv_Title;
    private BusLineStationViewAdapter adapter;
    private Context context;
    private String lineId;
    /**
     * Direction sent with each request; exchange swaps 1 and 2, ignores 3, and a missing extra
     * leaves 0.
     */
    private int Line_Type=0;
    /**
     * Set only by a successful reply with at least one line; null until then, which the map button
     * checks.
     */
    private Line _Line;
    private LineStation station;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_show);

        lineId=getIntent().getStringExtra("lineId");
        Line_Type=getIntent().getIntExtra("Line_Type",0);

        // The request starts before the header views below are looked up; its success handler
        // writes into them, so it relies on the reply arriving after onCreate has assigned them.
        getBusLine(lineId,Line_Type);
        context=this;
        tv_Title=(TextView) findViewById(R.id.tv_Title);

        tv_start_address=(TextView)findViewById(R.id.tv_start_address);
        tv_end_address=(TextView)findViewById(R.id.tv_end_address);
        tv_other_info=(TextView)findViewById(R.id.tv_other_info);
        ll_Left_Box=(LinearLayout)findViewById(R.id.ll_Left_Box);
        ll_Right_box=(LinearLayout)findViewById(R.id.ll_Right_box);
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_Right_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first reply there is no line to hand over, so the tap does nothing.
                if(_Line != null) {
                    Intent intent = new Intent(context, BusLineMapShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("line", _Line);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            }
        });




        ll_exchange=(LinearLayout)findViewById(R.id.ll_exchange);
        ll_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other type, such as the default 0, is refetched unchanged.
                if (Line_Type==1){
                    Line_Type=2;
                }else if (Line_Type==2){
                    Line_Type=1;
                }else if (Line_Type==3){
                    return;
                }
                // The reply redraws the stations of the new direction.
                getBusLine(lineId,Line_Type);
            }
        });

        busLineStationView=(CustomListView) findViewById(R.id.busLineStationView);
        busLineStationView.setEnables(false,false);
        busLineStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes StationList directly, because the adapter is built from
                // that same list. Only the tapped station keeps the Default flag that the map
                // screen uses.
                adapter.setSelectItem(adapter.getItem(position));
                for (LineStation _Station : _Line.StationList) {
                    _Station.Default=false;
                }
                _Line.StationList.get(position).Default=true;
            }
        });
    }



    /**
     * Distances are measured from KXUtil.currentLatLng, which must be set. The strict comparison
     * keeps the earlier station on a tie: for distances 350, 120 and 480 metres, index 0 sets the
     * minimum to 350, index 1 lowers it to 120, index 2 does not, so station 1 is flagged. The
     * loop clears every old flag, so exactly one station ends up flagged, and an empty StationList
     * makes the get after the loop throw.
     */
    public void showStation(){
        // Overwritten at i == 0, so this starting value never decides the result.
        float MinDistance=1000;
        int DefaultStationIndex=0;
        for (int i=0;i<_Line.StationList.size();i++) {
            LineStation _Station = _Line.StationList.get(i);
            LatLng _LatLng =new LatLng(_Station.LatLng.latitude,_Station.LatLng.longitude);
            _Station.Distance = AMapUtils.calculateLineDistance(KXUtil.currentLatLng,_LatLng);
            _Line.StationList.get(i).Default=false;
            if (i==0||MinDistance>_Station.Distance){
                MinDistance=_Station.Distance;
                DefaultStationIndex=i;
            }
        }


        _Line.StationList.get(DefaultStationIndex).Default=true;
        // The previous adapter is dismissed before it is replaced, so a refetch after an exchange
        // does not leave it running undismissed.
        if (adapter!=null){
            adapter.Dismiss();
        }
        adapter = new BusLineStationViewAdapter(context, _Line , _Line.StationList,_Line.StationList.get(DefaultStationIndex),busLineStationView);
        busLineStationView.setAdapter(adapter);

    }

    private void getBusLine(String Line_Id,int Line_Type) {
        LineApi _LineApi = new LineApi();
        _LineApi.GetLine(Line_Id, Line_Type,"", new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object o) {
                // The cast assumes LineApi returns this response type; any other type throws
                // ClassCastException here.
                BaseResponse<List<Line>> _BaseResponse = (BaseResponse<List<Line>>) o;
                // A reply with an empty list leaves the previous line and its list on screen.
                if (_BaseResponse.value.size()>0){
                    _Line=_BaseResponse.value.get(0);

                    tv_Title.setText(_Line.Line_Name);
                    tv_start_address.setText(_Line.Start_Station_Name);
                    tv_end_address.setText("开往： " + _Line.End_Station_Name);
                    tv_other_info.setText("首： " + _Line.Start_Time+"   末："+ _Line.End_Time+"   票价："+_Line.Ticket+"元");
                    showStation();

                }

            }

            @Override
            public void OnError(String error) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        if (adapter!=null){
            adapter.Dismiss();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // A null adapter means no reply has arrived yet; showStation creates and sets it later.
        if (adapter!=null){
            adapter.Start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adapter!=null){
            adapter.Dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (adapter!=null){
            adapter.Dismiss();
        }
        super.onStop();
    }


}
