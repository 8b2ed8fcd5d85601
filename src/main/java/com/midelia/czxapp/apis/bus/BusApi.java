/*
 * Fetches the buses running on one line from the bus service on a background thread and delivers
 * the decoded result to a listener. getBusByLine stores the listener and starts a thread whose
 * Runnable sends Line_Id and Line_Type as an HTTP GET, then posts the raw reply to MessageHandler
 * with arg1 0. The handler parses it with Gson into a list of Bus and calls OnSuccess or OnError
 * on the listener set by the most recent call.
 */
package com.midelia.czxapp.apis.bus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Bus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取公交车信息API
 */
public class BusApi {
	private String ApiUrl = "http://api.busapp.example/CzBus/V3.0/";
	/**
	 * Shared by every request of this instance and overwritten on each call; the handler uses it
	 * without a null check.
	 */
	private KXListener.OnListener OnListener = null;
	
	public void getBusByLine(String Line_Id,int Line_Type,KXListener.OnListener OnListener){
		this.OnListener = OnListener;
		new Thread(new getBusByLineRunnable(Line_Id,Line_Type)).start();
	}
	
	private class getBusByLineRunnable implements Runnable{
		private String Line_Id;
		private int Line_Type;
		
		public getBusByLineRunnable(String Line_Id,int Line_Type){
			this.Line_Id = Line_Id;
			this.Line_Type = Line_Type;
		}
		
		public void run() {
			String PostUrl = ApiUrl + "Bus/GetList";
			Log.v("lineApi",PostUrl);
			Map<String,String> RequestCookies = new HashMap<String,String>();
			Map<String,String> RequestPropertys = new HashMap<String,String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			// Example: Line_Id "12" and Line_Type 1 give Line_Id=12&Line_Type=1; both values are
			// sent as given.
			String param = "Line_Id=" + Line_Id;
			param += "&Line_Type=" + Line_Type;
			RequestUtility _RequestUtility = new RequestUtility();
			// The cookie map is empty, so no cookies are sent; an empty reply is treated by the
			// handler as a connection failure.
			String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies,param);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Bound to the Looper of the thread that constructs BusApi, so callbacks run there rather than
	 * on the worker.
	 */
	private Handler MessageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String result = data.getString("result");
			if(result.equals("")){
				OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
			}
			else{
				try {
				Gson gson = new Gson();
				switch (msg.arg1) {
				case 0:
					BaseResponse<List<Bus>> _BaseResponse = gson.fromJson(result,new TypeToken<BaseResponse<List<Bus>>>(){}.getType());
					// resCode 10000 is success; any other code forwards resMsg to OnError.
					if(_BaseResponse.resCode == 10000)
						OnListener.OnSuccess(_BaseResponse);
					else
						OnListener.OnError(_BaseResponse.resMsg);
					break;
				default:
					break;
				}
				} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
					OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
				}
			}
		}
		
	};

}
