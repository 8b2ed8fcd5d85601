/*
 * Searches for bus stations near a coordinate on a background thread and reports the decoded
 * result to a listener. GetNearStation writes the coordinates, radius and listener into instance
 * fields, then starts a thread on the single shared getNearStationRunnable, which reads those
 * fields when it runs, sends them as an HTTP GET and posts the reply to MessageHandler. The
 * handler parses the reply with Gson and calls the listener. Because the query lives in shared
 * fields, a second call made before the first thread reads them changes what the first request
 * sends.
 */
package com.midelia.czxapp.apis.bus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.LineStation;
import com.midelia.czxapp.entities.bus.Station;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationApi {
	private String ApiUrl = "http://api.busapp.example/CzBus/V3.0/";
	private double custLatitude = 0;
	private double custLongitude = 0;
	/**
	 * Used only until GetNearStation overwrites it; each call supplies its own radius.
	 */
	private int radius = 1000;  //以1000米的范围搜索
	private String Line_Id = "";
	private int Line_Type = 1;
	private String Direction_Id = "";
	private String Line_Name = "";
	private KXListener.OnListener OnListener = null;
	
	/**
	 * 获取站点列表，根据距离排列
	 * @param custLatitude
	 * @param custLongitude
	 * @param radius
	 * @param OnListener
	 */
	public void GetNearStation(double custLatitude,double custLongitude,int radius,KXListener.OnListener OnListener) {
		this.custLatitude = custLatitude;
		this.custLongitude = custLongitude;
		this.radius = radius;
		this.OnListener = OnListener;
		new Thread(getNearStationRunnable).start();
	}
	
	/**
	 * One Runnable object reused by every call; it holds no query of its own and reads the outer
	 * fields at run time.
	 */
	private Runnable getNearStationRunnable = new Runnable() {

		@Override
		public void run() {
			String PostUrl = ApiUrl + "Station/GetNearList";
			Map<String,String> RequestCookies = new HashMap<String,String>();
			Map<String,String> RequestPropertys = new HashMap<String,String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			// Longitude goes before latitude in the query: lat 31.78, lng 119.97 and radius 500
			// give Lng=119.97&Lat=31.78&Distance=500.
			String param = "Lng=" + custLongitude;
			param += "&Lat=" + custLatitude;
			param += "&Distance=" + radius;
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys,RequestCookies, param);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// arg1 0 selects the Station list branch in the handler.
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	};

	/**
	 * Bound to the Looper of the thread constructing StationApi, so callbacks run there.
	 */
	private Handler MessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 处理UI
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
					BaseResponse<List<Station>> _BaseResponse = gson.fromJson(result,new TypeToken<BaseResponse<List<Station>>>(){}.getType());
					// The listener is checked for null only in the parsed branches; success needs
					// resCode 10000, otherwise resMsg goes to OnError.
					if(OnListener!=null)
					{
						if(_BaseResponse.resCode == 10000)
							OnListener.OnSuccess(_BaseResponse);
						else
							OnListener.OnError(_BaseResponse.resMsg);
					}
					break;
				case 1:
					BaseResponse<List<LineStation>> _BaseResponse2 = gson.fromJson(result,new TypeToken<BaseResponse<List<LineStation>>>(){}.getType());
					if(OnListener!=null){
						if(_BaseResponse2.resCode == 10000)
							OnListener.OnSuccess(_BaseResponse2);
						else
							OnListener.OnError(_BaseResponse2.resMsg);
					}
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
