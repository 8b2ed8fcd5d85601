/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and returns the response
 * body as a string. Every path returns "" on a non-200 status or on any exception, including a
 * null param or URL, so callers cannot tell a failure from an empty body. The capitalised HttpGet
 * and HttpPost overloads delegate to the lowercase methods. The overloads that take a charset
 * first store it in a field, and later calls on the same instance keep using it.
 */
package com.midelia.czxapp.apis;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RequestUtility {

    /**
     * Used only to decode response bodies; POST bodies are always encoded as UTF-8.
     */
    private String charset = "UTF-8";

    /**
     * Plain GET with no extra headers, sent with the connection's default settings.
     */
    public String httpGet(String urlName, String param) {
        String returnText = "";
        HttpURLConnection httpConn = null;
        try {
            String urlNameString = urlName;
            // A null param throws here, and the catch below turns that into an empty result.
            if (!param.equals("")) {
                // Joins the query to any existing one: "a?x=1" plus "y=2" gives "a?x=1&y=2", while
                // "a" plus "y=2" gives "a?y=2".
                if (urlName.lastIndexOf("?") > -1) {
                    urlNameString += "&" + param;
                } else {
                    urlNameString += "?" + param;
                }
            }
            URL getUrl = new URL(urlNameString);
            httpConn = (HttpURLConnection) getUrl.openConnection();
            httpConn.connect();
            int code = httpConn.getResponseCode();
            // Any status other than 200, including redirects not followed and 204, leaves
            // returnText as "".
            if (HttpURLConnection.HTTP_OK == code) {
                // 定义 BufferedReader输入流来读取URL的响应
                StringBuffer sb = new StringBuffer();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
                String s;
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((s = responseReader.readLine()) != null) {
                    sb.append(s);
                }
                responseReader.close();
                returnText = sb.toString();
            }
        } catch (Exception e) {
            // 捕获并打印网络连接或输入流的异常
            e.printStackTrace();
        } finally {
            // 出错时也断开连接，关闭其输入输出流
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return returnText;
    }

    /**
     * GET with optional headers and cookies; either map may be null.
     */
    public String httpGet(String urlName, Map<String, String> RequestPropertys, Map<String, String> RequestCookies, String param) {
        String returnText = "";
        HttpURLConnection httpConn = null;
        try {
            String urlNameString = urlName;
            if (!param.equals("")) {
                if (urlName.lastIndexOf("?") > -1) {
                    urlNameString += "&" + param;
                } else {
                    urlNameString += "?" + param;
                }
            }
            URL getUrl = new URL(urlNameString);
            httpConn = (HttpURLConnection) getUrl.openConnection();
            if (RequestCookies != null && !RequestCookies.isEmpty()) {
                // 所有Cookie合并为一个请求头，以"; "分隔
                String cookie = "";
                for (Map.Entry<String, String> entry : RequestCookies.entrySet()) {
                    cookie += "; " + entry.getKey() + "=" + entry.getValue();
                }
                // substring(2) drops the leading "; ": cookies {a=1, b=2} build "; a=1; b=2" and
                // send "a=1; b=2".
                httpConn.setRequestProperty("Cookie", cookie.substring(2));
            }
            if (RequestPropertys != null) {
                for (Map.Entry<String, String> entry : RequestPropertys.entrySet()) {
                    // Applied after the Cookie header, so a "Cookie" key in RequestPropertys
                    // replaces the merged cookies.
                    httpConn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            Log.v("url", urlNameString);
            // GET请求不写请求体,DoOutput设置成false
            httpConn.setDoOutput(false);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("GET");
            // getResponseCode opens the connection and sends the request, so all settings must be
            // made before this call.
            int code = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                // 定义 BufferedReader输入流来读取URL的响应
                StringBuffer sb = new StringBuffer();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
                String s;
                while ((s = responseReader.readLine()) != null) {
                    sb.append(s);
                }
                responseReader.close();
                returnText = sb.toString();
            }
        } catch (Exception e) {
            // 捕获并打印网络连接或输入流的异常
            e.printStackTrace();
        } finally {
            // 出错时也断开连接，关闭其输入输出流
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return returnText;
    }

    /**
     * POST of requestString as the raw body, with optional headers and cookies.
     */
    public String httpPost(String urlName, Map<String, String> RequestPropertys, Map<String, String> RequestCookies, String requestString) {
        String returnText = "";
        HttpURLConnection httpConn = null;
        try {
            URL realUrl = new URL(urlName);
            httpConn = (HttpURLConnection) realUrl.openConnection();
            if (RequestCookies != null && !RequestCookies.isEmpty()) {
                // 所有Cookie合并为一个请求头，以"; "分隔
                String cookie = "";
                for (Map.Entry<String, String> entry : RequestCookies.entrySet()) {
                    cookie += "; " + entry.getKey() + "=" + entry.getValue();
                }
                httpConn.setRequestProperty("Cookie", cookie.substring(2));
            }

            // POST要写入请求体,DoOutput设置成true
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            // Method and output flags must be set before getOutputStream, which starts the
            // request.
            httpConn.setRequestMethod("POST");
            byte[] mydata = requestString.getBytes("UTF-8");
            // The length counts encoded bytes, not characters: "中" is one character but three
            // UTF-8 bytes.
            httpConn.setRequestProperty("Content-length", "" + mydata.length);
            // Set after Content-length, so a caller-supplied header with the same name wins.
            if (RequestPropertys != null) {
                for (Map.Entry<String, String> entry : RequestPropertys.entrySet()) {
                    httpConn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(mydata);

            // Closing the stream finishes the body before the response is read.
            outputStream.close();

            int code = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                // 定义 BufferedReader输入流来读取URL的响应
                StringBuffer sb = new StringBuffer();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
                String s;
                while ((s = responseReader.readLine()) != null) {
                    sb.append(s);
                }
                responseReader.close();
                returnText = sb.toString();
            }
        } catch (Exception e) {
            // 捕获并打印网络连接或输入流的异常
            e.printStackTrace();
        } finally {
            // 出错时也断开连接，关闭其输入输出流
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return returnText;
    }

    /**
     * post请求
     */
    public String HttpPost(String urlName, String requestString) {
        // Sends no extra headers, so the body goes with the connection's default content type.
        return httpPost(urlName, null, null, requestString);
    }

    /**
     * post请求
     */
    public String HttpPost(String urlName, String requestString, String charset) {
        // Changes the charset for this call and for every later call on the same instance.
        this.charset = charset;
        return httpPost(urlName, null, null, requestString);
    }

    /**
     * post请求
     */
    public String HttpPost(String urlName, Map<String, String> RequestPropertys, Map<String, String> RequestCookies, String requestString) {
        return httpPost(urlName, RequestPropertys, RequestCookies, requestString);
    }

    /**
     * post请求
     */
    public String HttpPost(String urlName, Map<String, String> RequestPropertys, Map<String, String> RequestCookies, String requestString, String charset) {
        this.charset = charset;
        return httpPost(urlName, RequestPropertys, RequestCookies, requestString);
    }

    /**
     * get请求
     */
    public String HttpGet(String urlName, String param) {
        return httpGet(urlName, param);
    }

    /**
     * get请求
     */
    public String HttpGet(String urlName, String param, String charset) {
        this.charset = charset;
        return httpGet(urlName, param);
    }


    /**
     * get请求
     */
    public String HttpGet(String urlName, Map<String, String> RequestPropertys, Map<String, String> RequestCookies, String param) {
        return httpGet(urlName, RequestPropertys, RequestCookies, param);
    }

    /**
     * get请求
     */
    public String HttpGet(String urlName, Map<String, String> RequestPropertys, Map<String, String> RequestCookies, String param, String charset) {
        this.charset = charset;
        return httpGet(urlName, RequestPropertys, RequestCookies, param);
    }
}
