/*
 * Sends taxi order requests (add, cancel, query one, query history) on background threads and
 * delivers parsed results to a per-request listener on the Handler's looper thread. Each public
 * method stores its callback in the OnListener field and starts a Runnable. That Runnable copies
 * the field when it is constructed, still on the caller's thread, and later passes the copy in
 * msg.obj. MessageHandler therefore answers the listener of that specific request even if another
 * call has replaced the field in the meantime. msg.arg1 tells the handler which response type to
 * parse: 0 for add and cancel, 1 for a single order query, 2 for history.
 */
package com.midelia.czxapp.apis.taxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.Util.JsonUtil;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.OrderInfo;
import com.midelia.czxapp.entities.taxi.orderStates;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName TaxiAsyncOrderApi.java
 * @Description 出租车订单管理类
 * @Note 1.异步方式调用
 **/
public class TaxiAsyncOrderApi {
        private String ApiUrl = "http://api.taxi-platform.example/CZTaxi/V1.0/";
        private int userId = 333333;
        private String password = "YOUR_API_PASSWORD";
        /**
         * Only a hand-off slot between each public method and the Runnable it constructs; replies
         * are routed through msg.obj, not through this field.
         */
        private KXListener.OnListener OnListener = null;

        //增加新的订单
        public void addNewOrder(OrderInfo _orderInfo,  KXListener.OnListener iBack) {
            OnListener = iBack;
            // The Runnable is constructed before the thread starts, so its field initializer
            // captures the listener just assigned above.
            new Thread(new TaxiAsyncOrderApi.addNewOrderRunnable(_orderInfo)).start();
        }

        //Runnable对象 addNewOrder
        private class addNewOrderRunnable implements Runnable {
            /**
             * Field initializers run during construction on the calling thread, so this snapshot
             * is taken before any later call can overwrite the outer field.
             */
            private KXListener.OnListener OnListener = TaxiAsyncOrderApi.this.OnListener;
            private OrderInfo _orderInfo = new OrderInfo();

            public addNewOrderRunnable(OrderInfo _orderInfo) {
                this._orderInfo = _orderInfo;
            }

            @Override
            public void run() {
                String PostUrl = ApiUrl + "Order/addNewOrder";

                Map<String, String> RequestPropertys = new HashMap<String, String>();

                RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
                RequestPropertys.put("Connection", "Keep-Alive");
                RequestPropertys.put("Charset", "UTF-8");

                // The order object is serialized through JsonUtil.objectToJson, and the resulting
                // text is sent as the POST body with no cookies.
                String requestString = JsonUtil.objectToJson(_orderInfo).toString();

                RequestUtility _RequestUtility = new RequestUtility();

                String returnText = _RequestUtility.HttpPost(PostUrl, RequestPropertys, null, requestString);

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("result", returnText);
                // arg1 0 makes MessageHandler parse the reply as a BaseResponse of orderStates,
                // the same type as for cancel.
                msg.arg1 = 0;
                // Carries this request's own listener to the handler so concurrent requests do not
                // answer each other's callbacks.
                msg.obj = OnListener;
                msg.setData(data);
                MessageHandler.sendMessage(msg);
            }
        }

        //查询历史订单
        public void queryHisOrder(KXListener.OnListener iBack) {
            OnListener = iBack;
            // queryHisOrderRunnable has no constructor arguments; its window and record limit are
            // fixed in its fields.
            new Thread(new TaxiAsyncOrderApi.queryHisOrderRunnable()).start();
        }

        //Runnable对象 queryHisOrder
        private class queryHisOrderRunnable implements Runnable {
            private KXListener.OnListener OnListener = TaxiAsyncOrderApi.this.OnListener;
            /**
             * Fixed request limits sent with every history query: the last 30 days and at most
             * 1000 records.
             */
            private int days = 30;
            private int recordNumber = 1000;

            @Override
            public void run() {
                String PostUrl = ApiUrl + "Order/queryHistory";

                Map<String, String> RequestCookies = new HashMap<String, String>();
                Map<String, String> RequestPropertys = new HashMap<String, String>();

                RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
                RequestPropertys.put("Connection", "Keep-Alive");
                RequestPropertys.put("Charset", "UTF-8");

                String param = "userId=" + userId;
                param += "&password=" + password;
                // The phone number is read from KXUtil._UserInfo on the worker thread when the
                // request runs, not when queryHisOrder is called.
                param += "&phone=" + KXUtil._UserInfo.mobile;
                param += "&days=" + days;
                param += "&recordNumber=" + recordNumber;

                RequestUtility _RequestUtility = new RequestUtility();
                String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies, param);

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("result", returnText);
                // arg1 2 selects the handler branch that parses a list of OrderInfo instead of a
                // single orderStates.
                msg.arg1 = 2;
                msg.obj = OnListener;
                msg.setData(data);
                MessageHandler.sendMessage(msg);
            }
        }


    //取消订单
    public void cancelOrder(orderStates _orderStates, KXListener.OnListener iBack) {
        OnListener =    iBack;
        // The same capture pattern applies: the new cancelOrderRunnable copies the listener just
        // stored before the thread begins.
        new Thread(new TaxiAsyncOrderApi.cancelOrderRunnable(_orderStates)).start();
    }

    //Runnable对象 cancelOrder
    private class cancelOrderRunnable implements Runnable {
        private KXListener.OnListener OnListener = TaxiAsyncOrderApi.this.OnListener;
        private orderStates _orderStates = new orderStates();

        public cancelOrderRunnable(orderStates _orderStates) {
            this._orderStates = _orderStates;
        }

        @Override
        public void run() {
            String PostUrl = ApiUrl + "Order/cancelOrder";

            Map<String, String> RequestPropertys = new HashMap<String, String>();

            RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
            RequestPropertys.put("Connection", "Keep-Alive");
            RequestPropertys.put("Charset", "UTF-8");

            String requestString = JsonUtil.objectToJson(_orderStates).toString();

            RequestUtility _RequestUtility = new RequestUtility();

            String returnText = _RequestUtility.HttpPost(PostUrl, RequestPropertys, null, requestString);

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", returnText);
            // Cancel shares arg1 0 with add, so both replies are parsed as a BaseResponse of
            // orderStates.
            msg.arg1 = 0;
            msg.obj = OnListener;
            msg.setData(data);
            MessageHandler.sendMessage(msg);
        }
    }
    
    //查询订单
    public void queryOrder(orderStates _orderStates, KXListener.OnListener iBack) {
        OnListener =    iBack;
        // queryOrder sends only the orderId taken from the passed orderStates, as a GET parameter
        // next to the credentials.
        new Thread(new TaxiAsyncOrderApi.queryOrderRunnable(_orderStates)).start();
    }

    //Runnable对象 queryOrder
    private class queryOrderRunnable implements Runnable {
        private KXListener.OnListener OnListener = TaxiAsyncOrderApi.this.OnListener;
        private orderStates _orderStates = new orderStates();

        public queryOrderRunnable(orderStates _orderStates) {
            this._orderStates = _orderStates;
        }

        @Override
        public void run() {
            String PostUrl = ApiUrl + "Order/queryOrder";

            Map<String, String> RequestCookies = new HashMap<String, String>();
            Map<String, String> RequestPropertys = new HashMap<String, String>();

            RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
            RequestPropertys.put("Connection", "Keep-Alive");
            RequestPropertys.put("Charset", "UTF-8");

            String param = "userId=" + userId;
            param += "&password=" + password;
            param += "&orderId=" + _orderStates.orderId;

            RequestUtility _RequestUtility = new RequestUtility();
            String returnText = _RequestUtility.HttpGet(PostUrl, RequestPropertys, RequestCookies, param);

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", returnText);
            // arg1 1 has its own case but parses the same orderStates type as case 0.
            msg.arg1 = 1;
            msg.obj = OnListener;
            msg.setData(data);
            MessageHandler.sendMessage(msg);
        }
    }
        //处理请求结果的Handler
        private Handler MessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Uses the listener carried in the message, never the outer field, so each reply
                // reaches the callback of the request that produced it.
                KXListener.OnListener OnListener = (KXListener.OnListener) msg.obj; //发起该请求时的回调
                super.handleMessage(msg);
                String result = msg.getData().getString("result");

                // An empty reply skips parsing and is reported through the fixed error message.
                if (result.equals("")) {
                    OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
                }
                else {
                    try {
                    switch (msg.arg1) {
                        case 0:
                            Gson gson = new Gson();
                            BaseResponse<orderStates> _BaseResponse = gson.fromJson(result, new TypeToken<BaseResponse<orderStates>>() {}.getType());
                            // Only resCode 10000 counts as success; for any other code the
                            // server's resMsg is passed to OnError.
                            if (_BaseResponse.resCode == 10000) {
                                OnListener.OnSuccess(_BaseResponse);
                            } else {
                                OnListener.OnError(_BaseResponse.resMsg);
                            }
                            break;
                        case 1:
                            gson = new Gson();
                            _BaseResponse = gson.fromJson(result, new TypeToken<BaseResponse<orderStates>>() {}.getType());
                            if (_BaseResponse.resCode == 10000) {
                                OnListener.OnSuccess(_BaseResponse);
                            } else {
                                OnListener.OnError(_BaseResponse.resMsg);
                            }
                            break;

                        case 2:
                            gson = new Gson();
                            // A separate variable is needed because this branch's generic type, a
                            // list of OrderInfo, differs from the orderStates responses above.
                            BaseResponse<List<OrderInfo>> __BaseResponse = gson.fromJson(result, new TypeToken<BaseResponse<List<OrderInfo>>>() {}.getType());
                            if (__BaseResponse.resCode == 10000) {
                                OnListener.OnSuccess(__BaseResponse);
                            } else {
                                OnListener.OnError(__BaseResponse.resMsg);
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
