/*
 * On each broadcast it receives, logs a line and tells the push SDK's PushAgent singleton that the
 * app has started; nothing is read from the intent.
 */
package com.midelia.czxapp.umpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;

public class StartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("--------------------", "开机启动楼~~~~");
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		mPushAgent.getMessageHandler();
	}
}
