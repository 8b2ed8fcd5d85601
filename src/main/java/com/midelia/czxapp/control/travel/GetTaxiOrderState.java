/*
 * Polls a taxi order's state with the same Handler loop: Start posts message 0, queryOrder sends
 * one request, and each reply of the current chain queues the next after Rate ms. Successes are
 * passed to the listener, while errors only reschedule. setOrderStates swaps the order that each
 * request reads.
 */
package com.midelia.czxapp.control.travel;

import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.taxi.TaxiOrderApi;
import com.midelia.czxapp.entities.taxi.orderStates;

public class GetTaxiOrderState {
	private KXListener.OnListener OnListener = null;
	private int Rate = 1000;
	private boolean IsStart = false;
	private int Chain = 0; //每次Start开始一条新的轮询，旧的回复不再续查
	private orderStates _orderStates = new orderStates();
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				if(IsStart)
				{
					queryOrder();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public GetTaxiOrderState(int _Rate)
	{
		Rate = _Rate;
	}
	
	public void setOnListener(KXListener.OnListener _OnListener)
	{
		OnListener = _OnListener;
	}
	
	public void setOrderStates(orderStates _orderStates)
	{
		this._orderStates = _orderStates;
	}
	
	public void Start()
	{
		if(!IsStart)
		{
			IsStart = true;
			Chain++;
			mHandler.sendEmptyMessageDelayed(0, 0);
		}
	}
	
	public void Stop()
	{
		IsStart =false;
		mHandler.removeMessages(0);
	}
	
	private void queryOrder()
	{
		// With an orderId of 0 or less no request is sent and nothing is queued, yet IsStart stays
		// true, so a later valid order is only queried after Stop and Start run again.
		if(_orderStates.orderId > 0)
		{
			final int chain = Chain;
			TaxiOrderApi _TaxiOrderApi = new TaxiOrderApi();
			_TaxiOrderApi.queryOrder(_orderStates, new KXListener.OnListener()
			{
				@Override
				public void OnSuccess(Object obj) {
					if(IsStart && chain == Chain)
					{
						if(OnListener != null)
							OnListener.OnSuccess(obj);
						// The listener runs before the next poll is queued, with the same Rate
						// delay as after an error.
						mHandler.sendEmptyMessageDelayed(0, Rate);
					}
				}
				@Override
				public void OnError(String ex) {
					if(IsStart && chain == Chain)
						mHandler.sendEmptyMessageDelayed(0, Rate);
				}
			});
		}
	}
}
