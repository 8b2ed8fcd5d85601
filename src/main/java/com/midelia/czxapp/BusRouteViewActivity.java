/*
 * Shows the step-by-step plan of the bus route held in KXUtil.currentBusPath, with the start and
 * end names taken from the intent extras. The path has to be set before this activity starts,
 * because onCreate reads it at once. Each step can add a walking line and one line per bus ride,
 * each appended to ll_steps in order as a padded TextView.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.midelia.czxapp.Util.KXUtil;

/**
 * 公交换乘方案详情: the steps of KXUtil.currentBusPath, walks with their distance and each bus
 * line with its boarding and alighting stops.
 */
public class BusRouteViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_view);
        ((TextView) findViewById(R.id.tv_start_address)).setText(getIntent().getStringExtra("StartAddressName"));
        ((TextView) findViewById(R.id.tv_end_address)).setText(getIntent().getStringExtra("EndAddressName"));
        findViewById(R.id.ll_Left_Box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout ll_steps = (LinearLayout) findViewById(R.id.ll_steps);
        for (BusStep step : KXUtil.currentBusPath.getSteps()) {
            // Walks of zero distance are skipped, so a step that is only a bus ride adds no
            // walking line; a walk of 349.6 metres shows as 步行350米.
            if (step.getWalk() != null && step.getWalk().getDistance() > 0) {
                addStep(ll_steps, "步行" + Math.round(step.getWalk().getDistance()) + "米");
            }
            // A step can hold several lines; each gets its own row with the boarding stop, the
            // number of stops passed and the alighting stop.
            for (RouteBusLineItem line : step.getBusLines()) {
                addStep(ll_steps, "乘坐" + line.getBusLineName() + "，" + line.getDepartureBusStation().getBusStationName() + "上车，途经"
                        + line.getPassStationNum() + "站，" + line.getArrivalBusStation().getBusStationName() + "下车");
            }
        }
    }

    private void addStep(LinearLayout ll_steps, String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        // Padding is in pixels, not dp.
        tv.setPadding(20, 20, 20, 20);
        ll_steps.addView(tv);
    }
}
