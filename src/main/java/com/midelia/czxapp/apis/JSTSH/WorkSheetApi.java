/*
 * Uploads a work-sheet "foreign" record to the hotline API and reports the outcome to a KXListener
 * callback. UploadWorksheetForeignInfo stores the record and the callback in fields and then
 * starts a worker thread. The worker serializes the record to JSON, posts it, and passes the raw
 * reply to MessageHandler as a Message. The handler parses the reply and calls OnSuccess or
 * OnError on the thread that created this object.
 */
package com.midelia.czxapp.apis.JSTSH;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.JSTSH.Foreign;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class WorkSheetApi {
	private String ApiUrl = "http://203.0.113.10/Api/";
	/**
	 * Written by UploadWorksheetForeignInfo and read later by the worker thread, so a second
	 * upload started before the first finishes replaces the record and the callback.
	 */
	private Foreign _Foreign = null;
	private KXListener.OnListener OnListener = null;
	/**
	 * 上传工单外调  
	 * @param _Foreign
	 * @param iBack
	 */
	public void UploadWorksheetForeignInfo(Foreign _Foreign, KXListener.OnListener iBack) {
		this._Foreign = _Foreign;
		this.OnListener = iBack;
		// The call returns at once; the result comes back only through iBack.
		new Thread(UploadWorksheetForeignInfoRunnable).start();  //启动新线程
	}
	
	/**
	 * 上传工单外调  
	 * 工单外调
	 * */
	private Runnable UploadWorksheetForeignInfoRunnable = new Runnable() {
		// Runs off the UI thread, so the blocking HTTP call here does not stall the caller.
		public void run() {
			String PostUrl = ApiUrl+"HotLine/WorkSheet/UploadWorksheetForeignInfo";
			Map<String, String> RequestCookies = new HashMap<String, String>();
			Map<String, String> RequestPropertys = new HashMap<String, String>();
			RequestPropertys.put("Content-Type","application/json; charset=utf-8");
			RequestPropertys.put("Connection","Keep-Alive");
			RequestPropertys.put("Charset","UTF-8");
			Gson gson = new Gson();
			// The whole Foreign object becomes the JSON request body, which matches the JSON
			// Content-Type header above.
			String param = gson.toJson(_Foreign);
			RequestUtility _RequestUtility = new RequestUtility();
			
			// The cookie map is passed empty.
			String returnText = _RequestUtility.HttpPost(PostUrl, RequestPropertys, RequestCookies, param);
	
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// arg1 picks the branch in handleMessage; 0 is the only case handled there.
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	};
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs
	 * WorkSheetApi, and handleMessage runs on that thread.
	 */
	private Handler MessageHandler = new Handler(){    
        @Override    
        public void handleMessage(Message msg) {    
            super.handleMessage(msg);    
      
            String result = msg.getData().getString("result");  
            // An empty reply is treated as a failed connection and never reaches the JSON parser.
            if (result.equals("")) { //空
            	OnListener.OnError("远程服务器连接失败");
            }else{
            	try {
            	switch(msg.arg1){
		        	case 0: //上传工单外调
		        		Gson gson = new Gson();
		        		BaseResponse<Object> _BaseResponse = gson.fromJson (result, new TypeToken<BaseResponse<Object>>() {}.getType());   
		        		// Only resCode 10000 counts as success; any other code passes the server's
		        		// resMsg to OnError.
		        		if (_BaseResponse.resCode == 10000) {
		        			OnListener.OnSuccess(_BaseResponse);
		        		}else{
		        			OnListener.OnError(_BaseResponse.resMsg);
		        		}
		        		break;	
            	}
            	} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
            	    // A non-JSON reply, such as an HTML error page, gets the same message as a
            	    // failed connection.
            	    OnListener.OnError("远程服务器连接失败");
            	}
            }
        }
	};   
}
