/*
 * Queries a lost-and-found service for lost items, found items and the item category list, each on
 * its own background thread, and returns parsed results to a listener on the thread that created
 * the instance. Each public method first stores its listener in the OnListener field and then
 * builds a runnable, which copies that field when it is constructed. The runnable signs its POST
 * parameters with MD5, sends them, and posts the response text with the copied listener in msg.obj
 * and a request kind in arg1. MessageHandler uses arg1 to pick the Gson target type: 0 for lost
 * list, 1 for found list, 2 for category list.
 */
package com.midelia.czxapp.apis.lostfind;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.Util.MD5Util;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.midelia.czxapp.entities.lostfind.FindList;
import com.midelia.czxapp.entities.lostfind.LostFindType;
import com.midelia.czxapp.entities.lostfind.LostList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LostFindApi {
	private String appid= "YOUR_APP_ID";
	private String secretkey= "YOUR_SECRET_KEY";	
	private String ApiUrl = "http://wx.transit.example/";
	
	private KXListener.OnListener OnListener = null;
	private Handler MessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result;
			// Taking the listener from the message rather than the shared field means each
			// response reaches the callback of the request that produced it, even if a later call
			// has replaced the field.
			KXListener.OnListener OnListener = (KXListener.OnListener) msg.obj; //发起该请求时的回调
			super.handleMessage(msg);
			result = msg.getData().getString("result");
			// An empty result string is reported as a connection failure without parsing.
			if(result.equals("")){
				OnListener.OnError("远程服务器连接失败");
			}else{
				try {
				switch(msg.arg1){
				case 0:{
					Gson gson = new Gson();
					WxBaseResponse<LostList> baseResponse = gson.fromJson(result, 
							  new TypeToken<WxBaseResponse<LostList>>(){}.getType());
					// Only code 1000 counts as success; otherwise the server's message goes to
					// OnError.
					if(baseResponse.code == 1000){
						OnListener.OnSuccess(baseResponse);	            
					}else{
						OnListener.OnError(baseResponse.message);
					}
					break;
				}
				case 1:{
					Gson gson = new Gson();
					WxBaseResponse<FindList> baseResponse = gson.fromJson(result, 
							  new TypeToken<WxBaseResponse<FindList>>(){}.getType());
					if(baseResponse.code == 1000){
						OnListener.OnSuccess(baseResponse);	            
					}else{
						OnListener.OnError(baseResponse.message);
					}
					break;
				}
				case 2:{
					Gson gson = new Gson();
					WxBaseResponse<List<LostFindType>> baseResponse = gson.fromJson(result, 
							  new TypeToken<WxBaseResponse<List<LostFindType>>>(){}.getType());
					if(baseResponse.code == 1000){
						OnListener.OnSuccess(baseResponse);	            
					}else{
						OnListener.OnError(baseResponse.message);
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
	//返回失物列表
	private class getLostListRunnable implements Runnable{
		/**
		 * Initialised when the runnable is constructed, so the value is whatever the public method
		 * assigned just before creating it.
		 */
		private KXListener.OnListener OnListener = LostFindApi.this.OnListener;
		private int cur_page = 1;
		private int per_page_num = 10;
		private int[] cate_id = null; //类型（空：全部）
		private String obj_name = "";
		private String date = ""; //失物时间

		public getLostListRunnable(int cur_page,int[] cate_id,String date,String obj_name){
			this.cur_page = cur_page;
			this.cate_id = cate_id;
			this.date = date;
			this.obj_name = obj_name;
		}
		public void run(){
			String PostUrl = ApiUrl + "lost/lost-lostlistapp.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");	
			
			long time = System.currentTimeMillis();  
			String param = "appid=" + appid;
			// A null or empty array leaves cate_id out of the request entirely.
			if(cate_id != null && cate_id.length > 0){
				//按类似PHP序列化数组的格式拼接类型
				String cate_ids = "a:" + cate_id.length + ":{";
				for(int i = 0; i < cate_id.length; i++){
					cate_ids = cate_ids + "i:" + i + ";s:" + String.valueOf(cate_id[i]).length() + ":\"" + cate_id[i] + "\";";
				}
				// Drops the trailing semicolon before closing; for cate_id {3, 12} the result is
				// a:2:{i:0;s:1:"3";i:1;s:2:"12"}.
				cate_ids = cate_ids.substring(0, cate_ids.length() - 1) + "}";
				param = param + "&cate_id=" + cate_ids;
			}
			param = param + "&cur_page=" + cur_page;
			// obj_name and date are compared with equals, so callers must pass "" rather than null
			// to omit them; a null here throws NullPointerException.
			if(!obj_name.equals("")){
				param = param + "&obj_name=" + obj_name;
			}
			if(!date.equals("")){
				param = param + "&date=" + date;
			}
			// Milliseconds since the epoch, appended last so it is inside the signed text.
			param = param + "&time=" + time;		
			//签名：参数串加密钥的MD5
			String sign = MD5Util.MD5(param + secretkey);
			// The sign covers the exact parameter string in its current order followed by
			// secretkey, so reordering or altering any parameter changes the hash; the sign itself
			// is not part of the signed text.
			param = param + "&sign=" + sign.toLowerCase();
			
			RequestUtility requestUtility = new RequestUtility();
			String returnText = requestUtility.HttpPost(PostUrl,param);
			
			Message msg = new Message();
           	Bundle data = new Bundle();
           	data.putString("result", returnText);
			// arg1 = 0 routes this response to the lost-list branch of MessageHandler.
			msg.arg1 = 0;
			msg.obj = OnListener;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	};
	
	//返回招领列表
	private class getFindListRunnable implements Runnable{
		private KXListener.OnListener OnListener = LostFindApi.this.OnListener;
		private int cur_page = 1;
		private int per_page_num = 10;
		private int[] cate_id = null; //类型（空：全部）
		private String obj_name = "";
		private String date = "";

		public getFindListRunnable(int cur_page,int[] cate_id,String date,String obj_name){
			this.cur_page = cur_page;
			this.cate_id = cate_id;
			this.date = date;
			this.obj_name = obj_name;
		}
		public void run(){
			// Builds and signs parameters the same way as the lost-list request, but posts them to
			// the found-list endpoint.
			String PostUrl = ApiUrl + "find/findlist-findlistapp.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");	
			
			long time = System.currentTimeMillis();  
			String param = "appid=" + appid;
			if(cate_id != null && cate_id.length > 0){
				//按类似PHP序列化数组的格式拼接类型
				String cate_ids = "a:" + cate_id.length + ":{";
				for(int i = 0; i < cate_id.length; i++){
					cate_ids = cate_ids + "i:" + i + ";s:" + String.valueOf(cate_id[i]).length() + ":\"" + cate_id[i] + "\";";
				}
				cate_ids = cate_ids.substring(0, cate_ids.length() - 1) + "}";
				param = param + "&cate_id=" + cate_ids;
			}
			param = param + "&cur_page=" + cur_page;
			if(!obj_name.equals("")){
				param = param + "&obj_name=" + obj_name;
			}
			if(!date.equals("")){
				param = param + "&date=" + date;
			}
			param = param + "&time=" + time;		
			//签名：参数串加密钥的MD5
			String sign = MD5Util.MD5(param + secretkey);
			param = param + "&sign=" + sign.toLowerCase();
			RequestUtility requestUtility = new RequestUtility();
			String returnText = requestUtility.HttpPost(PostUrl,param);
			
			Message msg = new Message();
           	Bundle data = new Bundle();
           	data.putString("result", returnText);
			// arg1 = 1 routes this response to the FindList branch.
			msg.arg1 = 1;
			msg.obj = OnListener;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	};
	//返回失物类型列表
	private class getLostFindTypeListRunnable implements Runnable{
		private KXListener.OnListener OnListener = LostFindApi.this.OnListener;
		public void run(){
			String PostUrl = ApiUrl + "lost/lost-select.html";
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");				
			long time = System.currentTimeMillis();  
			// Only appid and time are signed here, since the category list takes no paging or
			// filter parameters.
			String param = "appid=" + appid + "&time=" + time;	
			String sign = MD5Util.MD5(param + secretkey);
			param = param + "&sign=" + sign.toLowerCase();
			RequestUtility requestUtility = new RequestUtility();
			String returnText = requestUtility.HttpPost(PostUrl,param);
			
			Message msg = new Message();
           	Bundle data = new Bundle();
           	data.putString("result", returnText);
			// arg1 = 2 routes this response to the List<LostFindType> branch.
			msg.arg1 = 2;
			msg.obj = OnListener;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	};
	
	public void getLostList(int cur_page,int[] cate_id,String date,String obj_name,KXListener.OnListener iBack){
		// The field must be set before the runnable is constructed, because the runnable's own
		// OnListener copies it at that moment.
		OnListener = iBack;
		new Thread(new getLostListRunnable(cur_page,cate_id,date,obj_name)).start();
	}
	public void getFindList(int cur_page,int[] cate_id,String date,String obj_name,KXListener.OnListener iBack){
		OnListener = iBack;
		new Thread(new getFindListRunnable(cur_page,cate_id,date,obj_name)).start();
	}
	
	public void getLostFindTypeList(KXListener.OnListener iBack){		
		OnListener = iBack;
		new Thread(new getLostFindTypeListRunnable()).start();
	}
}
