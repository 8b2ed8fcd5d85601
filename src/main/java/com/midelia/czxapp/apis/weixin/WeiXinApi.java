/*
 * Runs a two-step WeChat OAuth login and hands the outcome to a caller-supplied listener.
 * getAccess_token stores its arguments in static fields and starts a thread that exchanges the
 * authorization code for an access token, posting the reply to MessageHandler with arg1 0. When
 * that reply carries no error, the handler stores the token and openid and starts a second thread
 * that fetches the user info, posted with arg1 1. The unionid from that reply goes to
 * LoginApi.WxLoginIn, whose result is passed on to the listener. All state is static and is shared
 * by both steps and by every later call.
 */
package com.midelia.czxapp.apis.weixin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.Login.LoginApi;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.Login.UserInfo;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.midelia.czxapp.entities.weixin.access_token;
import com.midelia.czxapp.entities.weixin.userinfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录相关Api
 */
public class WeiXinApi {
	
    /**
     * Set by getAccess_token just before the first thread starts, and read by that thread when it
     * builds the query.
     */
    private static String wx_appid = "";
	private static String wx_secret = "";
	private static String wx_code = "";
	
	/**
	 * Filled in from the token reply in case 0, before getuserinfoRunnable is started, which then
	 * reads them.
	 */
	static String access_token = "";
	static String openid = "";
	
	/**
	 * Receives the final result of the flow, and is replaced on every call to getAccess_token.
	 */
	static WeiXinApi.OnListener OnListener = null;
	private static String ApiUrl = "https://api.weixin.qq.com/sns/";
	
	public static void getAccess_token(String appid, String secret, String code, WeiXinApi.OnListener iBack) {
		OnListener = iBack;
		wx_appid = appid;
		wx_secret = secret;
		wx_code = code;
		// The network request runs off the calling thread; its result only comes back through
		// MessageHandler.
		new Thread(getAccess_tokenRunnable).start();
	}

	private static Runnable getAccess_tokenRunnable = new Runnable() {
		public void run() {
			
			//https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
			//1、通过微信返回授权码和下发的appid去微信服务器那access_token
			String PostUrl = ApiUrl + "oauth2/access_token";

			Map<String, String> RequestCookies = new HashMap<String, String>();
			Map<String, String> RequestPropertys = new HashMap<String, String>();

			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			
			// Parameters are joined into the query string as given, without URL encoding.
			String param = "appid=" + wx_appid;
			param += "&secret=" + wx_secret;
			param += "&code=" + wx_code;
			param += "&grant_type=authorization_code";

			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies, param);// 发送GET请求
			
			Message msg = new Message();
	        Bundle data = new Bundle();  
	        
	        data.putString("result", returnText);
	        // arg1 0 tells the handler that this is the token reply.
	        msg.arg1 = 0;
	        msg.setData(data);
	        MessageHandler.sendMessage(msg);
		}
	};
	
	static Runnable getuserinfoRunnable = new Runnable() {
		public void run() {
			
			//2、通过access_token获取UnionID
			String PostUrl = ApiUrl + "userinfo";

			Map<String, String> RequestCookies = new HashMap<String, String>();
			Map<String, String> RequestPropertys = new HashMap<String, String>();

			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			
			String param = "access_token=" + access_token;
			param += "&openid=" + openid;

			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies, param);// 发送GET请求
			
			Message msg = new Message();
	        Bundle data = new Bundle();  
	        
	        data.putString("result", returnText);
	        // arg1 1 tells the handler that this is the user info reply.
	        msg.arg1 = 1;
	        msg.setData(data);
	        MessageHandler.sendMessage(msg);
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, so
	 * parsing and listener callbacks run there rather than on the worker threads.
	 */
	private static Handler MessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// An empty reply from HttpGet is reported as a connection failure before any parsing
			// is attempted.
			if(data.getString("result").equals("")) {
				OnListener.OnError("远程服务器连接失败");
			} else {
			    try {
			    switch (msg.arg1) {
		        case 0:
		        	Gson gson = new Gson();
		        	access_token _access_token = gson.fromJson(data.getString("result"), new TypeToken<access_token>(){}.getType());
		        	
		        	// A non-zero errcode means WeChat rejected the code, and the flow ends with an
		        	// error.
		        	if(_access_token.errcode == 0) {
		        		access_token = _access_token.access_token;
			        	openid = _access_token.openid;
			        	// The second request starts only after the token and openid are stored, so
			        	// the runnable reads this reply's values.
			        	new Thread(getuserinfoRunnable).start();
		        	} else {
		        		OnListener.OnError("授权失败");
		        	}
		            break;
		        case 1:
		            Gson gson1 = new Gson();
		            userinfo _userinfo = gson1.fromJson(data.getString("result"), new TypeToken<userinfo>(){}.getType());
		            
		            // On success, the unionid is the identity sent to the app's own login.
		            if(_userinfo.errcode == 0) {
		            	LoginApi _LoginApi = new LoginApi();
				        _LoginApi.WxLoginIn(_userinfo.unionid,new KXListener.OnListener() {
							
							@Override
							public void OnSuccess(Object obj) {
								// An unchecked cast: the code relies on LoginApi delivering a
								// WxBaseResponse<UserInfo>.
								WxBaseResponse<UserInfo> _userinfo = (WxBaseResponse<UserInfo>)obj;
								OnListener.OnSuccess(_userinfo);
							}
							
							@Override
							public void OnError(String message) {
								OnListener.OnError(message);
							}
						});
				        
		            } else {
		        		OnListener.OnError("授权失败");
		        	}
			        break;        
				}
			    } catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
			    	OnListener.OnError("远程服务器连接失败");
			    }
			}
	    }
	};
	
	public interface OnListener {
		void OnSuccess(Object obj);
		void OnError(String message);
	}
	
}
