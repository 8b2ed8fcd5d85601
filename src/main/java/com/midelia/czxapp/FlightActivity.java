/*
 * Loads flights from FlightApi once in onCreate and shows each one as a three-line text row in a
 * simple list. The list and tip views are local finals captured by the callbacks. The tip shows
 * loading text first, then is cleared, replaced by a no-data message, or replaced by the error.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.flight.FlightApi;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.flight.Flight;

import java.util.ArrayList;
import java.util.List;

/**
 * 航班动态: the day's flights, arrivals (AORD "A") and departures told apart.
 */
public class FlightActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight);
        final ListView flightListView = (ListView) findViewById(R.id.flightListView);
        final TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        findViewById(R.id.ll_Left_Box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tip.setText("加载中...");
        new FlightApi().GetList(new KXListener.OnListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void OnSuccess(Object obj) {
                List<String> rows = new ArrayList<String>();
                for (Flight f : ((BaseResponse<List<Flight>>) obj).value) {
                    // AORD equal to "A" gives the 到达 prefix, and any other value gives 出发; then
                    // come flight number and route, the three times under the labels shown, and
                    // status name with remark.
                    rows.add((f.AORD.equals("A") ? "到达 " : "出发 ") + f.FLNO + "  " + f.OAPN + " → " + f.DAPN
                            + "\n计划 " + f.STOD + "  预计 " + f.ETAU + "  实际 " + f.LNDU
                            + "\n" + f.STATName + "  " + f.REMC);
                }
                // An empty result leaves an empty list with the no-data tip.
                tv_tip.setText(rows.isEmpty() ? "暂无航班信息" : "");
                flightListView.setAdapter(new ArrayAdapter<String>(FlightActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void OnError(String message) {
                // On error the list is not set and only the tip shows the message.
                tv_tip.setText(message);
            }
        });
    }
}
