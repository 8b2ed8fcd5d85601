/*
 * Fetches apply data for one BusinessCode with an HTTP GET on a background thread and delivers the
 * result through a KXListener. GetList saves the code and listener in fields, then starts
 * getListRunnable. The runnable requests Apply/GetList and hands the response text to
 * MessageHandler in a Message with arg1 0. The handler turns the JSON into a BaseResponse of Apply
 * and picks OnSuccess or OnError.
 */
package com.midelia.czxapp.apis.CzJtLicensing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Apply;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 报名接口 
 *
 */
public class ApplyApi {
	// ==============================字段定义区开始==================================//
	private String ApiUrl = "http://api.licensing.example/CzJtLicensing/V1.0/"; //接口路径
	private String BusinessCode = ""; //事务编号

	private KXListener.OnListener OnListener = null; // 定义返回回调

	// ==============================字段定义区结束==================================//
	// ==============================方法区开始==================================//
	
	/**
	 * 查询报名
	 * @param 	BusinessCode 	事务编号
	 * @param 	OnListener		成功或失败返回回调
	 */
	public void GetList(String BusinessCode, KXListener.OnListener OnListener)
	{
		// The code is stored before the thread starts, because the runnable reads this field and
		// takes no parameter.
		this.BusinessCode = BusinessCode;
		this.OnListener = OnListener;
		
		new Thread(getListRunnable).start();
	}
	
	// ==============================方法区结束==================================//
	
	// ==============================句柄区开始==================================//
	
	/**
	 * 处理请求结果
	 */
	private Handler MessageHandler = new Handler(){  
		// This runs on the Looper of the thread that constructed this ApplyApi, since the Handler
		// is given no Looper.
		@Override  
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			// Empty text from HttpGet is treated as a failed request and reported without parsing.
			if(result.equals(""))
			{
				OnListener.OnError("远程服务器连接失败");
			}
			else
			{
				try {
				switch(msg.arg1){
					case 0:
						Gson gson = new Gson();   
						BaseResponse<Apply> response = gson.fromJson(result, 
								new TypeToken<BaseResponse<Apply>>() {}.getType());   
						// Success requires resCode to be exactly 10000; otherwise the server's
						// resMsg goes to OnError.
						if (response.resCode == 10000)
						{
							OnListener.OnSuccess(response);
						}
						else
						{
							OnListener.OnError(response.resMsg);
						}
						break;
				}
				} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
					// A body that is not JSON, such as an HTML error page, makes Gson throw, and
					// it is reported the same way as a failed connection.
					OnListener.OnError("远程服务器连接失败");
				}
			}
		}
	};
	
	// ==============================句柄区结束==================================//
	
	// ==============================线程区开始==================================//
	/**
	 * 获取
	 */
    private Runnable getListRunnable = new Runnable(){  
    	@Override
        public void run() {  
    		String PostUrl = ApiUrl+"Apply/GetList"; //接口路径
    		Map<String, String> RequestCookies = new HashMap<String, String>();
    		Map<String, String> RequestPropertys = new HashMap<String, String>();
    		RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
    		RequestPropertys.put("Connection", "Keep-Alive");
    		RequestPropertys.put("Charset", "UTF-8");

    		// The code is sent as given, so BusinessCode "A1" yields the query BusinessCode=A1.
    		String param = "BusinessCode="+BusinessCode;
    		RequestUtility requestUtility = new RequestUtility();
    		String returnText = requestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies, param);
    		//发送返回值
    		Message msg = new Message();
    		Bundle data = new Bundle();   
    		data.putString("result", returnText);
            msg.arg1 = 0;//指定返回位置  
            msg.setData(data);  
    	    MessageHandler.sendMessage(msg);  
        } 
    };
	// ==============================线程区结束==================================//
}
