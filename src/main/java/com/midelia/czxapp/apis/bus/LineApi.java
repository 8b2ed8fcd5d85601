/*
 * Looks up bus lines on a background thread and hands the decoded list to a listener. Both GetLine
 * overloads store the listener and start a thread with getLineRunnable; the first sends a specific
 * Line_Id, the second an empty one, and both send an empty Station_Id. The Runnable performs an
 * HTTP GET and posts the raw reply to MessageHandler, which parses a list of Line with Gson and
 * calls OnSuccess or OnError.
 */
package com.midelia.czxapp.apis.bus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Line;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取公交信息
 */
public class LineApi {
	private String ApiUrl = "http://api.busapp.example/CzBus/V3.0/";
	/**
	 * Shared by both overloads and replaced on every call; the handler calls it without a null
	 * check.
	 */
	private KXListener.OnListener OnListener = null;
	
	/**
	 * 获取单条线路
	 * @param Line_Id
	 * @param Line_Type
	 * @param Line_Name
	 * @param OnListener
	 */
	public void GetLine(String Line_Id,int Line_Type,String Line_Name,KXListener.OnListener OnListener){
		this.OnListener = OnListener;
		// Line_Id must not be null, because the Runnable calls equals on it.
		new Thread(new getLineRunnable(Line_Id,Line_Type,Line_Name,"")).start();
	}
	/**
	 * 获取线路列表
	 * @param Line_Name
	 * @param Line_Type
	 * @param OnListener
	 */
	public void GetLine(String Line_Name,int Line_Type,KXListener.OnListener OnListener){
		this.OnListener = OnListener;
		// An empty Line_Id makes the Runnable leave that parameter out, so only name and type are
		// sent.
		new Thread(new getLineRunnable("",Line_Type,Line_Name,"")).start();
	}
	
	private class getLineRunnable implements Runnable{
		private String Line_Name = "";
		private String Station_Id = "";
		private String Line_Id = "";
		private int Line_Type = 0;
		
		public getLineRunnable(String Line_Id,int Line_Type,String Line_Name,String Station_Id){
			this.Line_Name = Line_Name;
			this.Line_Id = Line_Id;
			this.Line_Type = Line_Type;
			this.Station_Id = Station_Id;
		}
		
		public void run() {
			String PostUrl = ApiUrl + "Line/GetList";
			Map<String,String> RequestCookies = new HashMap<String,String>();
			Map<String,String> RequestPropertys = new HashMap<String,String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			String param = "Line_Name=" + this.Line_Name;
			if(!Line_Id.equals("")){
				param += "&Line_Id="+Line_Id;
			}
			// A Line_Type of -1 or below omits the parameter, so no type filter is sent.
			if(Line_Type > -1){
				param += "&Line_Type="+Line_Type;
			}
			// Example: the list overload with name "K1" and type -1 builds
			// Line_Name=K1&Station_Id=, while type 2 gives Line_Name=K1&Line_Type=2&Station_Id=.
			param += "&Station_Id=" + this.Station_Id;
			RequestUtility _RequestUtility = new RequestUtility();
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
	 * Bound to the Looper of the thread constructing LineApi; listener callbacks run on that
	 * thread.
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
					BaseResponse<List<Line>> _BaseResponse = gson.fromJson(result,new TypeToken<BaseResponse<List<Line>>>(){}.getType());
					// resCode 10000 is success; other codes forward resMsg to OnError.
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
