/*
 * Fetches taxis near a customer position from the Car/getNearTaxi endpoint, either synchronously
 * through the String-returning getNearTaxi or asynchronously through the listener overload. The
 * async overload stores its arguments and callback in static fields and starts a thread running
 * getNearTaxiRunnable. That runnable calls the synchronous method and posts the raw reply to
 * MessageHandler, which parses it as a list of CarInfo and reports to the stored listener. All
 * state is static, so every caller of this class shares one set of inputs and one listener.
 */
package com.midelia.czxapp.apis.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.CarInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName TaxiAsyncCarApi.java
 * @Description 出租车车辆管理类
 **/
public class TaxiAsyncCarApi {
    private static String ApiUrl = "http://api.taxi-platform.example/CZTaxi/V1.0/";
    private static int userId = 333333;
    private static String password = "YOUR_API_PASSWORD";
    private static double custLatitude =0;
    private static double custLongitude =0;

    private static int  radius =1000;

    /**
     * Read by MessageHandler only when a reply is delivered, so it holds whichever callback the
     * most recent async getNearTaxi call stored.
     */
    static KXListener.OnListener OnListener = null;

    //根据位置获取附近车辆
    public static void getNearTaxi(double _custLatitude , double _custLongitude ,int _radius,
                                   KXListener.OnListener iBack) {
        custLatitude = _custLatitude;
        custLongitude = _custLongitude;
        radius = _radius;
        OnListener = iBack;
        // The worker reads the static fields when it runs rather than receiving them here, so it
        // sends whatever values the latest call left in them.
        new Thread(getNearTaxiRunnable).start();
    }

    //处理请求结果的Handler
    private static Handler MessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");

            // An empty reply is reported as the fixed error message without any parsing.
            if (result.equals("")) {
                TaxiAsyncCarApi.OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
            }
            else {
                try {
                switch (msg.arg1) {
                    case 0:
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // a BaseResponse whose payload is a List of CarInfo.
                        BaseResponse<List<CarInfo>> _BaseResponse = gson.fromJson(result, new TypeToken<BaseResponse<List<CarInfo>>>() {
                        }.getType());
                        // Only resCode 10000 reaches OnSuccess with the whole parsed response; any
                        // other code forwards the server's resMsg to OnError.
                        if (_BaseResponse.resCode == 10000) {
                            TaxiAsyncCarApi.OnListener.OnSuccess(_BaseResponse);
                        } else {
                            TaxiAsyncCarApi.OnListener.OnError(_BaseResponse.resMsg);
                        }
                        break;
                }
                } catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
                    TaxiAsyncCarApi.OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
                }
            }
        }
    };

    //Runnable对象 getNearTaxi
    private static Runnable getNearTaxiRunnable = new Runnable() {
        @Override
        public void run() {
            String returnText = getNearTaxi(custLatitude,custLongitude,radius);

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", returnText);
            // arg1 0 selects the only branch MessageHandler's switch handles; any other value
            // would pass through it with no callback.
            msg.arg1 = 0;
            msg.setData(data);
            MessageHandler.sendMessage(msg);
        }
    };
    //同步方式
    //根据位置获取附近车辆
    public static String getNearTaxi(double custLatitude ,double custLongitude,int radius) {
        String PostUrl = ApiUrl + "Car/getNearTaxi";

        Map<String, String> RequestCookies = new HashMap<String, String>();
        Map<String, String> RequestPropertys = new HashMap<String, String>();

        RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
        RequestPropertys.put("Connection", "Keep-Alive");
        RequestPropertys.put("Charset", "UTF-8");

        // Builds name=value pairs joined by &, with doubles in Java's default string form;
        // latitude 31.2, longitude 121.5 and radius 500 end the string with
        // &custLatitude=31.2&custLongitude=121.5&radius=500.
        String param = "userId=" + userId;
        param += "&password=" + password;
        param += "&custLatitude=" + custLatitude;
        param += "&custLongitude=" + custLongitude;
        param += "&radius=" + radius;

        RequestUtility _RequestUtility = new RequestUtility();
        // The same pair string and headers go to HttpGet, and its returned text is handed back
        // unchanged to the caller or to the runnable.
        String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies, param);

        return returnText;
    }

}
