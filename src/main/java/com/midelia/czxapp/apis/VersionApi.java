/*
 * Asks the remote API for the latest app version and delivers the parsed answer through a
 * KXListener. getVersion stores the listener in a static field and starts a thread that posts a
 * signed form string: appid, time and type, then an MD5 of those fields concatenated with
 * secretkey. The thread sends the raw response text to MessageHandler, which runs on the thread
 * that created this VersionApi. There the result is parsed as WxBaseResponse<Version> and routed
 * to OnSuccess or OnError.
 */
package com.midelia.czxapp.apis;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.Util.MD5Util;
import com.midelia.czxapp.entities.Version;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class VersionApi {
	private static String appid = "YOUR_APP_ID";
	private static String secretkey = "YOUR_SECRET_KEY";
	private static String ApiUrl = "http://api.transit-app.example/";

	/**
	 * Static, so a second getVersion call on any instance before the first completes sends both
	 * results to the latest listener.
	 */
	private static KXListener.OnListener OnListener = null;

	public void getVersion(KXListener.OnListener _onListener) {
		OnListener = _onListener;
		new Thread(new getVersionRunnable()).start();
	}

	private class getVersionRunnable implements Runnable {
		/**
		 * Fixed at 1 and included in both the signed string and the request.
		 */
		private int type = 1;

		public void run() {
			String PostUrl = ApiUrl + "apkversion.html";

			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			long time = System.currentTimeMillis();
			String param = "appid=" + appid + "&time=" + time + "&type=" + type;
			String sign = MD5Util.MD5(param + secretkey);
			param += "&sign=" + sign.toLowerCase();
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpPost(PostUrl, param);

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler MessageHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle serverData = msg.getData();
			String result = serverData.getString("result");
			// RequestUtility returns "" for a network error and for any non-200 status, so both
			// are reported as a connection failure.
			if (result.equals("")) {
				OnListener.OnError("远程服务器连接失败");
			} else {
				try {
				switch (msg.arg1) {
				case 0:
					Gson gson = new Gson();
					WxBaseResponse<Version> _BaseResponse = gson.fromJson(result, new TypeToken<WxBaseResponse<Version>>() {
					}.getType());
					// Only code 1000 counts as success; any other code passes the server's message
					// to OnError.
					if (_BaseResponse.code == 1000) {
						OnListener.OnSuccess(_BaseResponse);
					} else {
						OnListener.OnError(_BaseResponse.message);
					}
					break;
				default:
					break;
				}
				} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
					OnListener.OnError("远程服务器连接失败");
				}
			}
		}
	};
}
