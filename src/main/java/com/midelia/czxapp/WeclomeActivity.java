/*
 * Splash screen that waits two seconds, then prepares the local SQLite data and chooses the next
 * screen. start makes sure a device ID exists, creating one and logging the install the first
 * time. It loads the stored user into KXUtil._UserInfo, then closes the database. A stored user is
 * logged in again and sent to MainActivity; otherwise, or if that login fails, the app opens
 * LoginActivity.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.Login.LoginApi;
import com.midelia.czxapp.apis.OperLogApi;
import com.midelia.czxapp.db.UserDb;
import com.midelia.czxapp.entities.Login.UserInfo;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class WeclomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weclome);
		// Runs start after a 2000 ms delay on the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				start();
			};
		}, 2000);
	}

	public void start() {

		//初始化APP数据库
		KXUtil.db = openOrCreateDatabase("czxapp.db",android.content.Context.MODE_PRIVATE,null);
		KXUtil.db.execSQL("create table if not exists deviceinfo ( devicec_id VARCHAR)");
		Cursor deviceCursor = KXUtil.db.rawQuery("SELECT * FROM deviceinfo ", null);

		// Reuses the stored ID; if several rows exist, the last one read wins.
		if(deviceCursor.getCount() != 0){
			while(deviceCursor.moveToNext()) {
				KXUtil.device_id = deviceCursor.getString(deviceCursor.getColumnIndex("devicec_id"));
			}
		}else{
			// First run: a random UUID with the dashes removed, leaving 32 hex characters, is
			// stored and reported once through OperLogApi.
			KXUtil.device_id = UUID.randomUUID().toString().replace("-", "");

			KXUtil.db.execSQL("INSERT INTO deviceinfo VALUES ( ? )",new Object[] {KXUtil.device_id});

			OperLogApi.UpdateAppDownLoadLog(KXUtil.device_id);
		}
		deviceCursor.close();
		
		KXUtil.db.execSQL("create table if not exists userinfo ( member_id VARCHAR,nick_name VARCHAR,real_name VARCHAR,head_img VARCHAR,mobile VARCHAR,sex int,isfrozen int)");
		Cursor userCursor = KXUtil.db.rawQuery("SELECT * FROM userinfo ", null);

		// A fresh UserInfo is filled from the userinfo rows, the last row winning; with no rows
		// its fields keep their defaults.
		KXUtil._UserInfo = new UserInfo();
		while(userCursor.moveToNext()) {
			KXUtil._UserInfo.member_id = userCursor.getString(userCursor.getColumnIndex("member_id"));
			KXUtil._UserInfo.nick_name = userCursor.getString(userCursor.getColumnIndex("nick_name"));
			KXUtil._UserInfo.real_name = userCursor.getString(userCursor.getColumnIndex("real_name"));
			KXUtil._UserInfo.head_img = userCursor.getString(userCursor.getColumnIndex("head_img"));
			KXUtil._UserInfo.mobile = userCursor.getString(userCursor.getColumnIndex("mobile"));
			KXUtil._UserInfo.sex = userCursor.getInt(userCursor.getColumnIndex("sex"));
			KXUtil._UserInfo.isfrozen = userCursor.getInt(userCursor.getColumnIndex("isfrozen"));
		}
		userCursor.close();
		KXUtil.db.close();
		
		// A non-empty stored member_id starts an automatic login with the stored mobile.
		if(!KXUtil._UserInfo.member_id.equals("")){
			LoginApi _LoginApi = new LoginApi();
			_LoginApi.LoginIn(KXUtil._UserInfo.mobile, "LOGIN_PASSWORD_PLACEHOLDER", new KXListener.OnListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void OnSuccess(Object obj) {
					WxBaseResponse<UserInfo> _BaseResponse = (WxBaseResponse<UserInfo>) obj;
					
					// The server's user replaces the local one and is signed in to MobclickAgent
					// analytics.
					KXUtil._UserInfo = _BaseResponse.data;
					MobclickAgent.onProfileSignIn(KXUtil._UserInfo.member_id);					
					
					// The database was closed above, so KXUtil.db is reopened before UserDb.Insert
					// is called.
					KXUtil.db = openOrCreateDatabase("czxapp.db",android.content.Context.MODE_PRIVATE,null);
					UserDb.Insert(KXUtil._UserInfo);

					Intent intent = new Intent(WeclomeActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void OnError(String message) {
					Toast toast = Toast.makeText(getApplicationContext(), message + "，请重试", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent intent = new Intent(WeclomeActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 获取当前版本号
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
}
