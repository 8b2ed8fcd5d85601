/*
 * Signed form-POST calls to a member API cover SMS verification codes, phone and WeChat login,
 * profile update, phone binding, and push-channel registration. Each public method saves its
 * callback in the shared OnListener field and starts a thread running one Runnable. That Runnable
 * builds a parameter string, signs it, posts it, and sends the reply to a Handler tagged with an
 * arg1 code. The outer MessageHandler maps codes 0 to 2 to the response types and calls the
 * listener. Bind instead uses its own handler, which chains into LoginIn on success.
 */
package com.midelia.czxapp.apis.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.Util.MD5Util;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.Login.UserInfo;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginApi {
	/**
	 * appid goes into every request, and secretkey is appended to the unsigned parameter string
	 * before hashing. The key itself is never sent.
	 */
	private String appid = "YOUR_APP_ID";
	private String secretkey = "YOUR_SECRET_KEY";
	private String ApiUrl = "http://api.transit.example/";  //微信请求的地址
	/**
	 * All calls share this callback, so each new call sets the target for every reply that has not
	 * yet been handled.
	 */
	private KXListener.OnListener OnListener = null;
	/**
	 * 获取验证码
	 * @param Phone  手机号码
	 * @param iBack
	 */
	public void getVerifyCode(String Phone, KXListener.OnListener iBack) {
		// Replaces any listener set by an earlier call that has not yet completed.
		this.OnListener = iBack;
		new Thread(new getVerifyCodeRunnable(Phone)).start();  //启动新线程
	}
	
	/**
	 * 登录  
	 * @param Phone  手机号码
	 * @param iBack
	 */
	public void LoginIn(String Phone,String Varify_Code, KXListener.OnListener iBack) {
		this.OnListener = iBack;
		new Thread(new LoginInRunnable(Phone,Varify_Code)).start(); 
	}

	/**
	 * 更新用户资料  
	 * @param member_id
	 * @param real_name
	 * @param sex
	 * @param iBack
	 */
	public void Update(String member_id,String real_name,int sex, KXListener.OnListener iBack) {
		this.OnListener = iBack;
		new Thread(new UpdateRunnable (member_id,real_name,sex)).start(); 
	}	
	
	/**
	 * 绑定   
	 * @param member_id
	 * @param Phone  手机号码
	 * @param Varify_Code
	 * @param iBack
	 */
	public void Bind(String member_id,String Phone,String Varify_Code, KXListener.OnListener iBack) {
		this.OnListener = iBack;
		new Thread(new WxBindRunnable(member_id,Phone,Varify_Code)).start(); 
	}	
	
	/**
	 * 绑定Channelid
	 * @param member_id  微信用户id
	 * @param ChannelId
	 */
	public void BindChannelId(String member_id, String ChannelId) {
		// No listener is taken and the reply is discarded, so callers are never told whether the
		// channel was registered.
		new Thread(new bindChannelIdRunnable(member_id,ChannelId)).start(); 
	}
	
	/**
	 * 登录
	 * @param unionid  微信对应的unionid
	 * @param iBack
	 */
	public void WxLoginIn(String unionid, KXListener.OnListener iBack) {
		this.OnListener = iBack;
		new Thread(new WxLoginInRunnable(unionid)).start();  //启动新线程
	}
	
	//获取验证码
	private class getVerifyCodeRunnable   implements Runnable {
		private String Phone = "";
		public getVerifyCodeRunnable(String Phone){
			this.Phone = Phone;
		}	
		
		public void run(){
			String PostUrl = ApiUrl+"member-sendsms.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
		
			// Milliseconds since the epoch, from Date.getTime; it also changes the signature on
			// every request.
			long time = (new Date()).getTime(); 
			// Keys are in alphabetical order here and in every other Runnable. Values are
			// concatenated as given.
			String param = "appid="+appid+"&mobile="+Phone+"&time="+time; //请求参数
			// The digest covers exactly the text sent before &sign. For example,
			// "appid=A&mobile=P&time=T" plus key K is hashed as "appid=A&mobile=P&time=TK", so any
			// change to the parameters must come before this line.
			String sign = MD5Util.MD5(param+secretkey);
			param = param+"&sign="+sign.toLowerCase();
			
			RequestUtility _RequestUtility = new RequestUtility();			
			String returnText = _RequestUtility.HttpPost(PostUrl,param);
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// Code 0 routes to the verification-code branch, which parses WxBaseResponse<String>.
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}	
	}
	
	//登录
	private class LoginInRunnable implements Runnable {
		private String Phone = "";
		private String Varify_Code = "";
		public LoginInRunnable(String Phone,String Varify_Code){
			this.Varify_Code = Varify_Code;
			this.Phone = Phone;
		}		
		public void run(){
			String PostUrl = ApiUrl+"member-login.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
			
			long time = (new Date()).getTime(); 
			String type = "mobile"; //请求参数
			//手机登录
			String param = "appid="+appid+"&mobile="+Phone+"&time="+time+"&type="+type+"&varify_code="+Varify_Code;
			String sign = MD5Util.MD5(param+secretkey); 
			param = param + "&sign="+sign.toLowerCase();
			
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpPost(PostUrl, param);
	
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// Code 1 routes to the login branch, which parses a UserInfo and checks the frozen
			// flag.
			msg.arg1 = 1;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}	
	
	//修改资料
	private class UpdateRunnable implements Runnable {
		private String member_id = "";
		private String real_name = "";
		private int sex =1;
		public UpdateRunnable(String member_id,String real_name,int sex){
			this.member_id = member_id;
			this.real_name = real_name;
			this.sex = sex;
		}		
		public void run(){
			String PostUrl = ApiUrl+"member-updateuserinfo.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
			
			long time = (new Date()).getTime(); 
			//修改资料
			String param = "appid="+appid+"&member_id="+member_id+"&real_name="+real_name+"&sex="+sex+"&time="+time;
			String sign = MD5Util.MD5(param+secretkey); 
			param = param + "&sign="+sign.toLowerCase();
			
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpPost(PostUrl, param);
	
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// Code 2 routes to the generic WxBaseResponse<Object> branch.
			msg.arg1 = 2;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}
	
	//绑定用户
	private class WxBindRunnable implements Runnable {
		private String Phone = "";
		private String Varify_Code = "";
		private String member_id = "";
		public WxBindRunnable(String member_id,String Phone,String Varify_Code){
			this.member_id = member_id;
			this.Phone = Phone;
			this.Varify_Code = Varify_Code;
		}		
		public void run(){
			String PostUrl = ApiUrl+"member-bind.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
			
			long time = (new Date()).getTime(); 
			//绑定
			String param = "appid="+appid+"&member_id="+member_id+"&mobile="+Phone+"&time="+time+"&varify_code="+Varify_Code;
			String sign = MD5Util.MD5(param+secretkey); 
			param = param + "&sign="+sign.toLowerCase();
			
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpPost(PostUrl, param);
	
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// This MessageHandler is the inner one declared below, so arg1 is not read and the
			// outer switch is not reached.
			msg.arg1 = 2;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
		
		/**
		 * This field shadows the outer MessageHandler. It is created when Bind constructs the
		 * Runnable, so it binds to the Looper of Bind's calling thread.
		 */
		private Handler MessageHandler = new Handler(){    
	        @Override    
	        public void handleMessage(Message msg) {    
	            super.handleMessage(msg);    
	      
	            String result = msg.getData().getString("result");  
	            if (result.equals("")) { //空
	            	OnListener.OnError("远程服务器连接失败");
	            }else{
	            	try {
	            	Gson gson = new Gson();
	        		WxBaseResponse<String> _BaseResponse = gson.fromJson (result, new TypeToken<WxBaseResponse<String>>() {}.getType());   
	        		// Codes 1000 and 1010 both count as a successful bind and start a phone login
	        		// with the same phone, code and listener. The listener then hears only the
	        		// login result, delivered through the outer handler's case 1.
	        		if (_BaseResponse.code == 1000||_BaseResponse.code == 1010) {
	        			/*
	        			 * 直接执行登录 
	        			 * */
	        			LoginIn(Phone,Varify_Code,OnListener);
	        		} else {
	        			OnListener.OnError(_BaseResponse.message);
	        		}
	            	} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
	            		OnListener.OnError("远程服务器连接失败");
	            	}
	            }
	        }  
		};
	}
	
	//微信登录
	private class WxLoginInRunnable implements Runnable {
		
		private String unionid = "";
		
		public WxLoginInRunnable(String unionid){
			this.unionid = unionid;
		}		
		
		public void run(){
			String PostUrl = ApiUrl+"member-login.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
			
			long time = (new Date()).getTime(); 
			String type = "weixin"; //请求参数
			//微信登录
			String param = "appid="+appid+"&time="+time+"&type="+type+"&unionid="+unionid;
			String sign = MD5Util.MD5(param+secretkey); 
			
			param = param + "&sign="+sign.toLowerCase();
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpPost(PostUrl, param);
	
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// Shares code 1 with phone login, so both return a UserInfo and go through the same
			// frozen check.
			msg.arg1 = 1;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}
	
	//绑定ChannelId
	private class bindChannelIdRunnable implements Runnable {
	
		private String member_id = "";
		
		private String ChannelId = "";
		
		public bindChannelIdRunnable(String member_id, String ChannelId){
			this.member_id = member_id;
			this.ChannelId = ChannelId;
		}	
		
		public void run(){
			String PostUrl = ApiUrl+"member-updatechannelid.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
		
			long time = (new Date()).getTime(); 
			int device_type = 3; //请求参数
			//绑定ChannelId
			String param = "appid="+appid+"&channel_id="+ChannelId+"&device_type="+device_type+"&member_id="+member_id+"&time="+time;
			String sign = MD5Util.MD5(param+secretkey); 
			
			param = param + "&sign="+sign.toLowerCase();
			RequestUtility _RequestUtility = new RequestUtility();
			// The reply is not read, and no message is sent to any handler.
			_RequestUtility.HttpPost(PostUrl, param);
		}
	}
	
	//处理请求结果
	private Handler MessageHandler = new Handler(){    
        // handleMessage runs on the Looper of the thread that constructed LoginApi. The listener
        // is therefore called there, not on the worker thread.
        @Override    
        public void handleMessage(Message msg) {    
            super.handleMessage(msg);    
      
            String result = msg.getData().getString("result");  
            // An empty reply is treated as a connection failure before any JSON parsing.
            if (result.equals("")) { //空
            	OnListener.OnError("远程服务器连接失败");
            }else{
            	try {
            	// An arg1 outside 0 to 2 matches no case, so the listener is not called.
            	switch(msg.arg1){
		        	case 0: //获取验证码
		        		Gson gson = new Gson();
		        		WxBaseResponse<String> _BaseResponse = gson.fromJson (result, new TypeToken<WxBaseResponse<String>>() {}.getType());   
		        		// Only code 1000 succeeds here. Unlike the bind handler, 1010 is treated
		        		// as an error.
		        		if (_BaseResponse.code == 1000) {
		        			OnListener.OnSuccess(_BaseResponse);
		        		}else{
		        			OnListener.OnError(_BaseResponse.message);
		        		}
		        		break;	
		        	case 1: //登录
		        		Gson gsonLogin = new Gson();
		        		WxBaseResponse<UserInfo> _WxBaseResponse = gsonLogin.fromJson (result, new TypeToken<WxBaseResponse<UserInfo>>() {}.getType());   
		        		if (_WxBaseResponse.code == 1000) {
		        			// A successful login with a non-zero isfrozen flag is reported as an
		        			// error, so OnSuccess fires only for accounts that are not frozen.
		        			if (_WxBaseResponse.data.isfrozen != 0) {
		        				OnListener.OnError("您的账号被冻结");
		        			} else {
		        				OnListener.OnSuccess(_WxBaseResponse);
		        			}
		        		}else{
		        			OnListener.OnError(_WxBaseResponse.message);
		        		}
		        		break;
		        	case 2: //修改资料
		        		Gson gsonUpdate = new Gson();
		        		// Update replies and any other arg1 of 2 parse with an untyped data field,
		        		// since only code and message are checked.
		        		WxBaseResponse<Object> _UpdateBaseResponse =gsonUpdate .fromJson (result, new TypeToken<WxBaseResponse<Object>>() {}.getType());   
		        		if (_UpdateBaseResponse.code == 1000) {
		        			OnListener.OnSuccess(_UpdateBaseResponse);
		        		}else{
		        			OnListener.OnError(_UpdateBaseResponse.message);
		        		}
		        		break;	
            	}
            	} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
            	    // The JSON parse step is the only one covered by this catch. A reply that is
            	    // not JSON, such as an HTML error page, is reported like a failed connection.
            	    OnListener.OnError("远程服务器连接失败");
            	}
            }
        }
	};   
}
