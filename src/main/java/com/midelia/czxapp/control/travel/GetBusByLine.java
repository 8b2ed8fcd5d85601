package com.midelia.czxapp.control.travel;

import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.bus.BusApi;

import java.util.Timer;

/**
 * Polls buses on one line on the main-thread Handler. The next poll is queued only after a reply,
 * Rate ms later, so one running chain doesn't stack requests.
 */
public class GetBusByLine {
	private KXListener.OnListener OnListener = null;
	private String Line_Id = "";
	private int Line_Type = 0;
	private int Rate = 1000;
    private Timer timer;
	private BusApi _BusApi = new BusApi();
	private boolean IsStart = false;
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
	
	/**
	 * Takes effect at the next poll, without restarting.
	 */
	public void setLine(String _Line_Id, int _Line_Type)
	{
		Line_Id = _Line_Id;
		Line_Type = _Line_Type;
	}
	
	/**
	 * The guard stops a second chain from starting. Stop only clears the flag, and the next
	 * message or reply then ends the chain.
	 */
	public void Start()
	{
		if(!IsStart)
		{
			IsStart = true;
			mHandler.sendEmptyMessageDelayed(0, 0);
		}
	}
	
	public void Stop()
	{
		IsStart =false;
	}
	
	private void getBusByLine()
	{
		BusApi _BusApi = new BusApi();
		_BusApi.getBusByLine(Line_Id, Line_Type, new KXListener.OnListener()
		{
			@Override
			public void OnSuccess(Object obj) {
				if(IsStart)
				{
					if(OnListener != null)
						OnListener.OnSuccess(obj);
					mHandler.sendEmptyMessageDelayed(0, Rate);
				}
			}
			@Override
			public void OnError(String ex) {
				// On error the poll retries after Rate, and the listener is not told.
				if(IsStart)
				{
					mHandler.sendEmptyMessageDelayed(0, Rate);
					return;
				}
			}
		});
	}
}
