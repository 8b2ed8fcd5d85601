/*
 * Polls the buses of one line at a fixed rate on a Handler loop. Start posts message 0,
 * handleMessage calls getBusByLine while started, and each reply of the current chain queues the
 * next message after Rate ms; successes also go to the listener. A new request is queued only
 * after a reply, so each chain has one request out at a time. setLine changes the line used by the
 * next request without a restart.
 */
package com.midelia.czxapp.control.travel;

import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.bus.BusApi;

import java.util.Timer;

public class GetBusByLine {
	private KXListener.OnListener OnListener = null;
	private String Line_Id = "";
	private int Line_Type = 0;
	/**
	 * Delay in milliseconds between a reply and the next request, taken from the constructor.
	 */
	private int Rate = 1000;
    private Timer timer;
	private BusApi _BusApi = new BusApi();
	private boolean IsStart = false;
	private int Chain = 0; //每次Start开始一条新的轮询，旧的回复不再续查
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * this object.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				if(IsStart)
				getBusByLine();
				break;
			default:
				break;
			}
		}
	};
	
	public GetBusByLine(String _Line_Id, int _Line_Type, int _Rate)
	{
		Line_Id = _Line_Id;
		Line_Type = _Line_Type;
		Rate = _Rate;
	}
	
	public void setOnListener(KXListener.OnListener _OnListener)
	{
		OnListener = _OnListener;
	}
	
	public void setLine(String _Line_Id, int _Line_Type)
	{
		Line_Id = _Line_Id;
		Line_Type = _Line_Type;
	}
	
	/**
	 * The guard stops a second chain from starting. Stop clears the flag and the queued poll; a
	 * reply still on its way belongs to the old chain and ends it.
	 */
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
	
	private void getBusByLine()
	{
		// Example: Start sets Chain to 1, Stop, then Start sets it to 2 while a chain-1 request is
		// out; that reply sees 1 ≠ 2 and neither notifies nor queues a poll, so only one loop
		// runs.
		final int chain = Chain;
		BusApi _BusApi = new BusApi();
		_BusApi.getBusByLine(Line_Id, Line_Type, new KXListener.OnListener()
		{
			@Override
			public void OnSuccess(Object obj) {
				if(IsStart && chain == Chain)
				{
					if(OnListener != null)
						OnListener.OnSuccess(obj);
					mHandler.sendEmptyMessageDelayed(0, Rate);
				}
			}
			@Override
			public void OnError(String ex) {
				// Errors are not passed to the listener; the loop simply tries again after Rate
				// ms.
				if(IsStart && chain == Chain)
				{
					mHandler.sendEmptyMessageDelayed(0, Rate);
					return;
				}
			}
		});
	}
}
