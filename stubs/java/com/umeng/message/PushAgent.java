// Umeng push stand-in (stubs/): the served SDK fails to load on this JVM, and a push server is not
// rebuilt; the agent only records that the app started it.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    public boolean started;
    private final Object messageHandler = new Object();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
    }

    public Object getMessageHandler() {
        return messageHandler;
    }
}
