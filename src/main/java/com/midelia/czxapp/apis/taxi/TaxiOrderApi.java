/*
 * Queries one taxi order by id on a background thread and reports the parsed orderStates response
 * to a listener. queryOrder stores the listener in an instance field and starts
 * queryOrderRunnable, which sends a GET request with the credentials and the orderId. The runnable
 * posts the raw reply to MessageHandler. MessageHandler reads the listener field when the reply is
 * handled, so it calls whichever listener was stored last.
 */
package com.midelia.czxapp.apis.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.orderStates;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName TaxiOrderApi.java
 * @Description 出租车订单管理类
 **/
public class TaxiOrderApi {
    private String ApiUrl = "http://api.taxi-platform.example/CZTaxi/V1.0/";
    private int userId = 333333;
    private String password = "YOUR_API_PASSWORD";
    /**
     * A single slot shared by every queryOrder call on this instance; MessageHandler always reads
     * it at delivery time.
     */
    private KXListener.OnListener OnListener = null;

    //查询订单
    public void queryOrder(orderStates _orderStates, KXListener.OnListener OnListener) {
        this.OnListener = OnListener;
        // The orderStates reference is passed to the runnable, and its orderId is read only when
        // the thread runs.
        new Thread(new queryOrderRunnable(_orderStates)).start();
    }

    //Runnable对象 queryOrder
    private class queryOrderRunnable implements Runnable {
        private orderStates _orderStates;
        public queryOrderRunnable(orderStates _orderStates)
        {
            this._orderStates = _orderStates;
        }

        @Override
        public void run() {
            String PostUrl = ApiUrl + "Order/queryOrder";

            Map<String,String> RequestCookies = new HashMap<String, String>();
            Map<String,String> RequestPropertys = new HashMap<String, String>();

            RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
            RequestPropertys.put("Connection","Keep-Alive");
            RequestPropertys.put("Charset","UTF-8");

            String param ="userId=" + userId;
            param +="&password=" + password;
            // Only the orderId of the passed object is sent, joined to the credentials with &.
            param +="&orderId=" + _orderStates.orderId;

            RequestUtility _RequestUtility = new RequestUtility();
            String returnText = _RequestUtility.HttpGet(PostUrl,RequestPropertys,RequestCookies,param);

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result",returnText);
            // arg1 0 matches the only case MessageHandler handles.
            msg.arg1 = 0;
            msg.setData(data);
            MessageHandler.sendMessage(msg);
        }
    }

    //处理请求结果的Handler
    private Handler MessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");

            // An empty reply goes straight to OnError with the fixed message.
            if (result.equals("")) {
                OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
            }
            else {
                try {
                switch (msg.arg1) {
                    case 0:
                        Gson gson = new Gson();
                        BaseResponse<orderStates> _BaseResponse = gson.fromJson(result, new TypeToken<BaseResponse<orderStates>>() {}.getType());
                        // Only resCode 10000 passes the parsed orderStates response to OnSuccess;
                        // any other code reports resMsg.
                        if (_BaseResponse.resCode == 10000) {
                            OnListener.OnSuccess(_BaseResponse);
                        } else {
                            OnListener.OnError(_BaseResponse.resMsg);
                        }
                        break;
                }
                } catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
                    OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
                }
            }
        }
    };
}
