/*
 * Sends operation and download logs to the remote API on new background threads. Each runnable
 * builds a signed form string: the parameters in a fixed order, then an MD5 of those parameters
 * concatenated with secretkey, lowercased and appended as sign. It posts the string with
 * RequestUtility. The response is discarded, and network failures only print a stack trace, so
 * callers learn nothing about the outcome.
 */
package com.midelia.czxapp.apis;

import com.midelia.czxapp.Util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class OperLogApi {
    private static String appid = "YOUR_APP_ID";
    private static String secretkey = "YOUR_SECRET_KEY";
    private static String ApiUrl = "http://api.transit-app.example/";

    private static KXListener.OnListener OnListener = null;

    /**
     * 修改下载日志
     */
    public static void UpdateAppDownLoadLog(String device_id) {
        // Returns at once; the post happens on the new thread.
        new Thread(new UpdateAppDownLoadLogRunnable(device_id)).start();
    }

    /**
     * 提交操作日志
     */
    public static void AppOperLog(String device_id, String member_id, String Mod_Id) {
        new Thread(new AppOperLogRunnable(device_id, member_id, Mod_Id)).start();
    }

    private static class AppOperLogRunnable implements Runnable {
        private String device_id = "";
        private String member_id = "";
        private String Mod_Id = "";

        public AppOperLogRunnable(String _device_id, String _member_id, String _Mod_Id) {
            device_id = _device_id;
            member_id = _member_id;
            Mod_Id = _Mod_Id;
        }

        public void run() {
            String PostUrl = ApiUrl + "article-appdownload.html";

            Map<String, String> RequestPropertys = new HashMap<String, String>();
            RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
            RequestPropertys.put("Connection", "Keep-Alive");
            RequestPropertys.put("Charset", "UTF-8");
            long time = System.currentTimeMillis();
            // The signature covers exactly this string, so adding, removing or reordering fields
            // changes sign, and the server must rebuild the same order to verify it.
            String param = "appid=" + appid + "&channel_id=" + device_id + "&member_id=" + member_id + "&mod_id=" + Mod_Id + "&time=" + time + "&out_id=";
            String sign = MD5Util.MD5(param + secretkey);
            // MD5Util.MD5's output is lowercased before sending, so the server compares against
            // lowercase hex.
            param += "&sign=" + sign.toLowerCase();
            RequestUtility _RequestUtility = new RequestUtility();
            // Blocks this background thread until the server answers; the returned text is
            // ignored.
            _RequestUtility.HttpPost(PostUrl, param);
        }
    }

    /**
     * 修改下载日志
     */
    private static class UpdateAppDownLoadLogRunnable implements Runnable {
        private String device_id = "";

        public UpdateAppDownLoadLogRunnable(String _device_id) {
            device_id = _device_id;
        }

        public void run() {
            String PostUrl = ApiUrl + "article-appdownload.html";

            Map<String, String> RequestPropertys = new HashMap<String, String>();
            RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
            RequestPropertys.put("Connection", "Keep-Alive");
            RequestPropertys.put("Charset", "UTF-8");
            long time = System.currentTimeMillis();
            // Posts to the same endpoint as AppOperLog and differs only in its fields: an empty
            // remark and type=1 instead of member and module ids.
            String param = "appid=" + appid + "&channel_id=" + device_id + "&remark=&time=" + time + "&type=1";
            String sign = MD5Util.MD5(param + secretkey);
            param += "&sign=" + sign.toLowerCase();
            RequestUtility _RequestUtility = new RequestUtility();
            _RequestUtility.HttpPost(PostUrl, param);
        }
    }

}
