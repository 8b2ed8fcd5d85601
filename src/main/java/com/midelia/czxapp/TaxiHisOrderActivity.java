/*
 * Lists the user's historical taxi orders. onCreate runs initControl, initEvent and then getData
 * in that order, so the list view exists before any response arrives. getData asks
 * TaxiAsyncOrderApi for past orders and, on success, wraps the returned list in a new adapter.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.taxi.TaxiAsyncOrderApi;
import com.midelia.czxapp.control.Adapter.TaxiHisOrderListViewAdapter;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.OrderInfo;

import java.util.List;

/**
 * 历史订单界面
 */
public class TaxiHisOrderActivity extends Activity {
	private Context context;
	private LinearLayout ll_Left_Box;
	private LinearLayout ll_Right_box;
	private CustomListView taxihisorderListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_his_order);
		context = this;

		initControl();
		initEvent();
		getData();
	}

	private void initControl() {
		ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
		ll_Right_box = (LinearLayout) findViewById(R.id.ll_Right_box);
		taxihisorderListView = (CustomListView) findViewById(R.id.taxihisorderListView);
		// Both flags are turned off on the custom list view, since the list is loaded once and
		// never refreshed or paged here.
		taxihisorderListView.setEnables(false, false);

	}

	private void initEvent() {
		ll_Left_Box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		TaxiAsyncOrderApi _TaxiAsyncOrderApi = new TaxiAsyncOrderApi();
		_TaxiAsyncOrderApi.queryHisOrder(new KXListener.OnListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void OnSuccess(Object obj) {
				BaseResponse<List<OrderInfo>> _BaseResponse = (BaseResponse<List<OrderInfo>>) obj;
				// A new adapter is built on each success, holding the response's list as returned.
				TaxiHisOrderListViewAdapter _TaxiHisOrderListViewAdapter = new TaxiHisOrderListViewAdapter(
						context, _BaseResponse.value);
				taxihisorderListView.setAdapter(_TaxiHisOrderListViewAdapter);
			}

			// Errors are ignored, so on failure the list simply stays empty.
			@Override
			public void OnError(String message) {
			}
		});
	}
}
