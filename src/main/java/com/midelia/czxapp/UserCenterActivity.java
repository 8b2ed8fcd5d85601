/*
 * User center screen: shows the stored mobile number, the app version and the avatar, and links to
 * the profile, order history, address and QR code screens. It reads the user from
 * KXUtil._UserInfo, which must already be filled in when this activity starts. Clearing the cache
 * empties the local poiserach table. Checking the version compares the server version with the
 * installed one and offers a download. Exiting drops the stored user table and returns to login.
 * The dialog field is shared by the clear-cache and version-check handlers, and each handler
 * replaces it.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.VersionApi;
import com.midelia.czxapp.control.File.AsyncNetImageLoader;
import com.midelia.czxapp.control.File.DownLoadAsyncTask;
import com.midelia.czxapp.control.File.FileCache;
import com.midelia.czxapp.control.File.MemoryCache;
import com.midelia.czxapp.control.RoundImageView;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.entities.Version;
import com.midelia.czxapp.entities.WxBaseResponse;

import java.io.File;

public class UserCenterActivity extends Activity {
	private Context context;
	private ICommonDialog dialog;

	private LinearLayout ll_Left_Box;
	private LinearLayout ll_edit_person;
	private LinearLayout ll_taxi_order;
	private LinearLayout ll_address;
	private LinearLayout ll_clear_cache;
	private LinearLayout ll_check_version;
	private LinearLayout ll_qrcode;
	private LinearLayout ll_exit;

	private TextView tv_Title;
	private TextView tv_user_mobile;
	private TextView tv_check_version;
	private RoundImageView iv_head_img;
	private AsyncNetImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		context = this;

		initControl();
		initEvent();
	}

	private void initControl() {
		tv_Title = (TextView) findViewById(R.id.tv_Title);
		iv_head_img = (RoundImageView) findViewById(R.id.iv_head_img);
		tv_user_mobile = (TextView) findViewById(R.id.tv_user_mobile);
		ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
		ll_edit_person = (LinearLayout) findViewById(R.id.ll_edit_person);
		ll_taxi_order = (LinearLayout) findViewById(R.id.ll_taxi_order);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		ll_check_version = (LinearLayout) findViewById(R.id.ll_check_version);
		ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		tv_check_version = (TextView) findViewById(R.id.tv_check_version);

		// Reads the global user set at login or at startup; a null _UserInfo here would fail.
		tv_user_mobile.setText(KXUtil._UserInfo.mobile);
		tv_check_version.setText("当前版本号：V" + getAppVersionName());

		// 初始化头像
		MemoryCache mcache = new MemoryCache();
		// Avatar images are cached in memory and in czx_cache/news_img on external storage.
		File sdCard = Environment.getExternalStorageDirectory();
		File cacheDir = new File(sdCard, "czx_cache");
		FileCache fcache = new FileCache(context, cacheDir, "news_img");
		imageLoader = new AsyncNetImageLoader(context, mcache, fcache);
		// loadBitmap may return null, for instance when nothing is cached yet; the default
		// user_center drawable is then shown instead.
		Bitmap bmp = imageLoader.loadBitmap(iv_head_img, "http://img.example/"
						+ KXUtil._UserInfo.head_img);
		Log.v("iv_head_img", "http://img.example/" + KXUtil._UserInfo.head_img);
		if (bmp == null)
			iv_head_img.setImageResource(R.drawable.user_center);
		else
			iv_head_img.setImageBitmap(bmp);
	}

	private void initEvent() {
		ll_Left_Box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ll_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MyAddressActivity.class);
				startActivity(intent);
			}
		});

		ll_clear_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The table is created if missing, so the delete that follows still works on a
				// fresh install that never made it.
				SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db",
						android.content.Context.MODE_PRIVATE, null);
				db.execSQL("create table if not exists poiserach (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,PoiType INT,Latitude DOUBLE,Longitude DOUBLE,LineType INT,inserTime DATETIME)");
				db.execSQL("delete from poiserach ");
				db.close();
				dialog = CommonDialogFactory.createDialogByType(context,
						101);
				dialog.setOkBtn("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setTitleText("操作提示");
				String info = "清除成功";
				dialog.setContentText(info);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		ll_edit_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, EditPersonActivity.class);
				startActivity(intent);
			}
		});
		ll_taxi_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TaxiHisOrderActivity.class);
				startActivity(intent);
			}
		});

		ll_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, QRCodeActivity.class);
				startActivity(intent);
			}
		});

		ll_check_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkVersion();
			}
		});
		ll_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logout only happens after the user confirms in this dialog.
				final ICommonDialog dialog = CommonDialogFactory
						.createDialogByType(context, 1);
				dialog.setTitleText("确定退出吗？");
				dialog.setCancelBtn("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.setOkBtn("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The global user is cleared and the userinfo table is dropped, so
						// WeclomeActivity finds no stored user on the next launch and goes to
						// login.
						KXUtil._UserInfo = null;
						KXUtil.db = openOrCreateDatabase("czxapp.db",
								android.content.Context.MODE_PRIVATE, null);
						KXUtil.db.execSQL("DROP TABLE IF EXISTS userinfo");
						KXUtil.db.close();
						// 启动登录界面，并关闭首页和当前页面
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						UserCenterActivity.this.finish();
						// Also closes the main screen through its static instance, so Back cannot
						// return to it after logout.
						MainActivity.instance.finish();
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

	/**
	 * Returns the installed versionName, or "" when it is empty or the lookup throws.
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName; 
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 检测版本
	 */
	public void checkVersion() {

		VersionApi _VersionApi = new VersionApi();
		_VersionApi.getVersion(new KXListener.OnListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void OnSuccess(Object obj) {
				final WxBaseResponse<Version> _BaseResponse = (WxBaseResponse<Version>) obj;
				// A blank server version shows no dialog at all.
				if (!_BaseResponse.data.version.equals("")) {
					// Any mismatch counts as an update; it is a string comparison, not an
					// ordering, so an older server version also triggers the prompt.
					if (!_BaseResponse.data.version
							.equals(getAppVersionName())) {
						dialog = CommonDialogFactory.createDialogByType(
								context, 101);
						// When isforce is 0 the dialog type is switched to 201, which is also the
						// case where an Ignore button is added below.
						if (_BaseResponse.data.isforce == 0) {
							dialog = CommonDialogFactory.createDialogByType(
									context, 201);
						}
						dialog.setOkBtnStyleType(2);
						dialog.setTitleText("操作提示");
						String info = "有最新版本，是否更新！\n";
						info += "当前版本：V" + getAppVersionName() + "\n";
						info += "最新版本：V" + _BaseResponse.data.version + "\n";
						info += "更新日志：\n" + _BaseResponse.data.introduce;
						dialog.setContentText(info);
						dialog.setOkBtn("更新", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String fileName = "czx.apk";
								String fileUrl = _BaseResponse.data.file_url;
								// The APK downloads as czx.apk under /File/, with a progress
								// message.
								new DownLoadAsyncTask(context, fileUrl,
										fileName, "/File/", "下载中，请稍后。。。")
										.execute();
								dialog.dismiss();
							}
						});
						// Only a non-forced update is cancelable and gets the Ignore button; a
						// forced one offers only Update.
						if (_BaseResponse.data.isforce == 0) {
							dialog.setCancelable(true);
							dialog.setCancelBtn("忽略", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
					} else {
						dialog = CommonDialogFactory.createDialogByType(
								context, 101);
						dialog.setOkBtn("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setTitleText("更新提示");
						String info = "当前为最新版本";
						dialog.setContentText(info);
					}
					// One show call covers both the update dialog and the up-to-date dialog.
					dialog.show();
				}
			}

			@Override
			public void OnError(String message) {
			}
		});
	}

}
