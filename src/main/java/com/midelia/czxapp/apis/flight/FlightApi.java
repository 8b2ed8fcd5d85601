/*
 * Fetches the flight dynamic list on a background thread and returns the parsed result through a
 * listener on the thread that built the instance. GetList stores the listener and starts
 * getListRunnable, whose HTTP GET response is posted to MessageHandler as a message with arg1 = 0.
 * The handler parses it into BaseResponse<List<Flight>> and calls OnSuccess or OnError.
 */
package com.midelia.czxapp.apis.flight;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.flight.Flight;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightApi {
	private String ApiUrl = "http://api.transit.example/CzAirport/V1.0/";
	
	private KXListener.OnListener OnListener = null;
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that creates
	 * FlightApi, so handleMessage runs there and not on the worker thread.
	 */
	private Handler MessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result;
			super.handleMessage(msg);
			result = msg.getData().getString("result");
			// An empty result string is reported as a connection failure without trying to parse
			// it.
			if(result.equals("")){
				OnListener.OnError("远程服务器连接失败");
			}else{
				try {
				switch(msg.arg1){
				case 0:{
					Gson gson = new Gson();
					BaseResponse<List<Flight>> baseResponse = gson.fromJson(result, 
							  new TypeToken<BaseResponse<List<Flight>>>(){}.getType());
					// Only resCode 10000 counts as success; any other code sends the server's
					// resMsg to OnError.
					if(baseResponse.resCode == 10000){
						OnListener.OnSuccess(baseResponse);	            
					}else{
						OnListener.OnError(baseResponse.resMsg);
					}
					break;
				}
				}
				} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
					OnListener.OnError("远程服务器连接失败");
				}
			}	
		}
	};
	
	private Runnable getListRunnable = new Runnable(){
		@Override
		public void run() {
			String PostUrl = ApiUrl + "Flight/GetFlightDynList";
			Map<String, String> RequestCookies = new HashMap<String, String>();
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			String param = "";		
			RequestUtility requestUtility = new RequestUtility();
			String returnText = requestUtility.HttpGet(PostUrl,RequestPropertys,RequestCookies,param);
			
			Message msg = new Message();
           	Bundle data = new Bundle();
           	data.putString("result", returnText);
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);			
		}		
	};
	
	public void GetList(KXListener.OnListener OnListener){		
		this.OnListener = OnListener;
		new Thread(getListRunnable).start();
	}
}
