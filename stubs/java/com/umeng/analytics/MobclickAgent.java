// Umeng analytics stand-in (stubs/): the served SDK fails to load on this JVM, and analytics are not
// rebuilt; each call is only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    private static void log(String what) {
        Log.d("MobclickAgent", what);
    }

    public static void setDebugMode(boolean debug) {
        log("debug " + debug);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        log("scenario " + type);
    }

    public static void onProfileSignIn(String id) {
        log("sign-in " + id);
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    public static void onResume(Context context) {
        log("resume " + context);
    }

    public static void onPause(Context context) {
        log("pause " + context);
    }
}
