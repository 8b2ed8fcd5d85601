/*
 * Looks up personnel information for an SFZH value on a background thread and reports it through a
 * KXListener. GetList saves the SFZH and listener in fields and starts getListRunnable. The
 * runnable upper-cases and URL-encodes the value, issues an HTTP GET to JtEmployee/GetList and
 * posts the raw text to MessageHandler. The handler parses it into a BaseResponse of Person and
 * calls OnSuccess or OnError. Two static helpers handle string re-decoding and URL encoding, and
 * only the encoder is used here.
 */
package com.midelia.czxapp.apis.CzJtLicensing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Person;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 人员接口
 *
 */
public class PersonApi {
	// ==============================字段定义区开始==================================//
	private String ApiUrl = "http://api.licensing.example/CzJtLicensing/V1.0/"; //接口路径
	private String SFZH = ""; //身份证号

	private KXListener.OnListener OnListener = null; // 定义返回回调

	// ==============================字段定义区结束==================================//
	// ==============================方法区开始==================================//
	
	/**
	 * 查询人员相关信息
	 * @param 	SFZH 			身份证号
	 * @param 	OnListener		成功或失败返回回调
	 */
	public void GetList(String SFZH, KXListener.OnListener OnListener)
	{
		// These fields are assigned before the thread starts, since the runnable takes its input
		// from them.
		this.SFZH = SFZH;
		this.OnListener = OnListener;
		
		new Thread(getListRunnable).start();
	}
	
	// ==============================方法区结束==================================//
	
	// ==============================句柄区开始==================================//
	
	/**
	 * 处理请求结果
	 */
	private Handler MessageHandler = new Handler(){  
		// This runs on the Looper of whichever thread constructed this PersonApi, because the
		// Handler gets no explicit Looper.
		@Override  
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			// An empty string from HttpGet is reported as a connection failure and is never
			// parsed.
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
						BaseResponse<Person> response = gson.fromJson(result, 
								new TypeToken<BaseResponse<Person>>() {}.getType());   
						// Success means a resCode of exactly 10000; for any other code, the
						// server's resMsg is passed to OnError.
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
    		String PostUrl = ApiUrl+"JtEmployee/GetList"; //接口路径
    		Map<String, String> RequestCookies = new HashMap<String, String>();
    		Map<String, String> RequestPropertys = new HashMap<String, String>();
    		RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
    		RequestPropertys.put("Connection", "Keep-Alive");
    		RequestPropertys.put("Charset", "UTF-8");

    		// The value is upper-cased, then encoded, so "123x" becomes the query SFZH=123X.
    		String param = "SFZH="+toURLEncoded(SFZH.toUpperCase());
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
    
	// ==============================其他============================//
    /**
	 * 将字符串按UTF-8重新解码
	 * @return UTF-8格式字符串
	 * @param text String
	 */
	public static String toURLDecoded(String text) {
		// Null or empty input short-circuits to "".
		if ((text != null) && (!text.equals(""))) {
		} else {
			return "";
		}
		String str = "";
		try {
			// The text is encoded with the platform default charset and decoded as UTF-8; ASCII
			// input, or any input when the default charset is UTF-8, comes back unchanged.
			str = new String(text.getBytes(), "UTF-8");
		} catch (Exception ex) {
			
		}
		// A decoding exception leaves str as "", and that is what is returned.
		return str;
	}

	/**
	 * URL转义字符编码转码
	 * @return UTF-8格式URL
	 * @param text String
	 */
	public static String toURLEncoded(String text) {
		// Null or empty input returns "" without calling URLEncoder.
		if ((text != null) && (!text.equals(""))) {
		} else {
			return "";
		}
		String str = "";
		try {
			// URLEncoder turns spaces into + and other unsafe characters into %XX for each UTF-8
			// byte, so "a/b" becomes "a%2Fb".
			str = URLEncoder.encode(text, "utf-8");
		} catch (Exception ex) {
		
		}
		// If encoding throws, the caller receives "".
		return str;
	}
	
	// ============================================================//
}
