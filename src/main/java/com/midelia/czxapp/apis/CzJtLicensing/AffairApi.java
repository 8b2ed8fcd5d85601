/*
 * Queries the remote affair list on a background thread and reports the outcome through a
 * KXListener. GetList copies the query values and listener into fields and starts a thread running
 * getListRunnable. That runnable builds a query string, performs an HTTP GET and posts the raw
 * response text in a Message to MessageHandler. The handler parses the JSON into a BaseResponse
 * holding a list of Affair and calls OnSuccess or OnError.
 */
package com.midelia.czxapp.apis.CzJtLicensing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Affair;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事务接口
 *
 */
public class AffairApi {
	// ==============================字段定义区开始==================================//
	private String ApiUrl = "http://api.licensing.example/CzJtLicensing/V1.0/"; //接口路径

	private String Title = ""; //事务名称
	/**
	 * Any negative value leaves AccountType out of the query string, and the default -1 does so
	 * until GetList sets a value.
	 */
	private int AccountType = -1; //业务类别，小于0时不作为查询条件
	private String DepartType = ""; //发证单位

	private KXListener.OnListener OnListener = null; // 定义返回回调

	// ==============================字段定义区结束==================================//

	// ==============================方法区开始==================================//

	/**
	 * 查询事务
	 * @param 	Title 			事务名称
	 * @param	AccountType		业务类别，小于0时不作为查询条件
	 * @param	DepartType		发证单位
	 * @param	OnListener		成功或失败返回回调
	 */
	public void GetList(String Title, int AccountType, String DepartType, KXListener.OnListener OnListener)
	{
		// These fields must be assigned before the thread starts, because the runnable reads them
		// rather than taking arguments.
		this.Title = Title;
		this.AccountType = AccountType;
		this.DepartType = DepartType;
		this.OnListener = OnListener;

		new Thread(getListRunnable).start();
	}

	// ==============================方法区结束==================================//

	// ==============================句柄区开始==================================//

	/**
	 * 处理请求结果
	 */
	private Handler MessageHandler = new Handler(){
		// The Handler is built with its no-argument constructor, so this runs on the Looper of the
		// thread that created this AffairApi, and every listener call happens there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			// An empty body from HttpGet is reported as a connection failure and is never parsed.
			if(result.equals(""))
			{
				OnListener.OnError("远程服务器连接失败");
			}
			else
			{
				try {
				// Only arg1 0, the value set by getListRunnable, is handled, and any other value
				// reaches no callback.
				switch(msg.arg1){
					case 0:
						Gson gson = new Gson();
						BaseResponse<List<Affair>> response = gson.fromJson(result,
								new TypeToken<BaseResponse<List<Affair>>>() {
								}.getType());
						// Only a resCode of exactly 10000 goes to OnSuccess, and any other code
						// passes the server's resMsg to OnError.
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
    		String PostUrl = ApiUrl+"Affair/GetList"; //接口路径
    		Map<String, String> RequestCookies = new HashMap<String, String>();
    		Map<String, String> RequestPropertys = new HashMap<String, String>();
    		RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
    		RequestPropertys.put("Connection", "Keep-Alive");
    		RequestPropertys.put("Charset", "UTF-8");

    		// Values are appended as given, with no encoding; Title "a", DepartType "b" and
    		// AccountType 2 give Title=a&DepartType=b&AccountType=2, while AccountType -1 ends the
    		// string after DepartType=b.
    		String param = "Title="+Title;
	    	param += "&DepartType="+ DepartType;
    		if(AccountType > -1)
    		{
    			param += "&AccountType="+AccountType;
    		}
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
