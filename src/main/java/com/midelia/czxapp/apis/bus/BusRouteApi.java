/*
 * Asks the map direction service for transit routes between two coordinates, off the calling
 * thread. GetBusRoute stores the listener and starts a thread that builds from, to, policy, output
 * and key parameters, performs an HTTP GET and posts the reply to MessageHandler. The handler
 * decodes it into a TXBaseResponse holding TXBusRoutes and judges success by status, not by
 * resCode as the other request classes here do.
 */
package com.midelia.czxapp.apis.bus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.TXBaseResponse;
import com.midelia.czxapp.entities.bus.TXBusRoutes;
import com.midelia.czxapp.entities.bus.TXLatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BusRouteApi {
	private String ApiUrl = "http://apis.map.qq.com/ws/direction/v1/";
	private String key = "YOUR_TENCENT_MAP_KEY";
	/**
	 * Replaced on each call and read later by the handler, which calls it without a null check.
	 */
	private KXListener.OnListener OnListener = null;
	
	/**
	 * 获取公交线路
	 * @param from 出发点lat<y>,lng<x>
	 * @param to 终点lat<y>,lng<x>
	 * @param policy 公交换乘策略
	 * @param OnListener
	 */
	public void GetBusRoute(TXLatLng from,TXLatLng to,String policy,KXListener.OnListener OnListener){
		this.OnListener = OnListener;
		new Thread(new getBusRouteRunnable(from,to,policy)).start();
	}
	
	private class getBusRouteRunnable implements Runnable{
		private TXLatLng from;
		private TXLatLng to;
		/**
		 * The constructor always overwrites this default, so passing null sends policy=null.
		 */
		private String policy = "LEAST_TIME";
		
		public getBusRouteRunnable(TXLatLng from,TXLatLng to,String policy){
			this.from = from;
			this.to = to;
			this.policy = policy;
		}
		
		public void run() {
			String PostUrl = ApiUrl + "transit";
			Map<String,String> RequestCookies = new HashMap<String,String>();
			Map<String,String> RequestPropertys = new HashMap<String,String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			// Each point is written latitude first, then longitude: from at lat 31.7, lng 119.9
			// gives from=31.7,119.9; from and to must not be null.
			String param = "from=" + from.lat+","+from.lng;
			param += "&to=" + to.lat+","+to.lng;
			param += "&policy=" + policy;
			// output=json requests a JSON body, which is the form the handler parses.
			param +="&output=json";
			param +="&key=" + key;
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
	 * Bound to the Looper of the thread constructing BusRouteApi; callbacks run there.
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
					TXBaseResponse<TXBusRoutes> _BaseResponse = gson.fromJson(result,new TypeToken<TXBaseResponse<TXBusRoutes>>(){}.getType());
					// status 0 is success; any other status forwards the service's message text to
					// OnError.
					if(_BaseResponse.status == 0)
						OnListener.OnSuccess(_BaseResponse);
					else
						OnListener.OnError(_BaseResponse.message);
					break;
				default:
					break;
				}
				} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
					// A reply that is not valid JSON gets the same fixed message as an empty
					// reply.
					OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
				}
			}
		}
		
	};
}
