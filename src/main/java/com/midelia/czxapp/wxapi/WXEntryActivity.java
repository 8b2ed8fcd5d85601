/*
 * Activity that receives WeChat SDK callbacks and also offers phone binding by SMS code. onCreate
 * and onNewIntent pass the launching intent to IWXAPI.handleIntent, which calls back onResp; a
 * successful auth response's code is exchanged through WeiXinApi for a user record stored in the
 * shared KXUtil._UserInfo. If that user already has a mobile number, the record is written to the
 * local userinfo table and MainActivity opens; otherwise the user stays here and binds a phone
 * with the Login button, which calls LoginApi.Bind with the member_id set earlier. The Back key
 * jumps to the home screen instead of closing the screen.
 */
package com.midelia.czxapp.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelia.czxapp.MainActivity;
import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.CountDownUtil;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.Login.LoginApi;
import com.midelia.czxapp.apis.weixin.WeiXinApi;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.db.UserDb;
import com.midelia.czxapp.entities.Login.UserInfo;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	private IWXAPI mWeixinAPI;
	private static String uuid = null;

	private LinearLayout ll_get_code;// 获取验证码按钮
	private LinearLayout ll_Login;
	private TextView tv_get_code;// 获取验证码按钮文本
	private Toast toast;
	private EditText txt_Phone;// 手机号码
	private EditText txt_Verify_Code;// 验证码

	/**
	 * Created in initControl with a start value of 60, and its ticks are shown as seconds on the
	 * code button.
	 */
	private CountDownUtil _CountDownUtil;

	private Dialog LoginWait; // 登录等待提示
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wx_entry_activity);

		mWeixinAPI = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
		// The intent is handed to the SDK before the views exist, so onResp must not touch the
		// views.
		mWeixinAPI.handleIntent(this.getIntent(), this);

		context = this;

		// 初始化控件
		initControl();
		// 初始化事件
		initEvent();
	}

	private void initEvent() {
		_CountDownUtil.setOnListener(new CountDownUtil.OnListener() {
			// 完成
			@Override
			public void OnSuccess() {
				// Countdown finished: the grey label is restored so the user knows a new code can
				// be requested.
				tv_get_code.setTextColor(Color.parseColor("#666666"));
				tv_get_code.setText("获取验证码");
			}

			// 进行中
			@Override
			public void OnSetup(int setup) {
				// Each tick shows the remaining count, e.g. setup 42 gives "42秒后重新获取" in a light
				// colour.
				tv_get_code.setTextColor(Color.parseColor("#e5e5e5"));
				tv_get_code.setText(setup + "秒后重新获取");
			}
		});

		// 获取验证码
		ll_get_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String Phone = txt_Phone.getText().toString().trim();
				if (Phone.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					txt_Phone.requestFocus();
				} else if (Phone.length() < 11) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					txt_Phone.requestFocus();
				} else {
					// The countdown starts before the request returns; OnError stops it so the
					// user can ask again at once.
					_CountDownUtil.Start();
					txt_Verify_Code.requestFocus();
					LoginApi _LoginApi = new LoginApi();
					_LoginApi.getVerifyCode(Phone, new KXListener.OnListener() {
						// On success nothing changes here and the countdown simply runs on.
						@Override
						public void OnSuccess(Object obj) {
						}

						@Override
						public void OnError(String error) {
							_CountDownUtil.Stop();

							Toast toast = Toast.makeText(getApplicationContext(), error + "，请重试", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		});

		// 登录
		ll_Login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String Phone = txt_Phone.getText().toString().trim();
				if (Phone.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					txt_Phone.requestFocus();
				} else if (Phone.length() < 11) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					txt_Phone.requestFocus();
				} else {
					String Verify_Code = txt_Verify_Code.getText().toString().trim();
					if (Verify_Code.equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						txt_Verify_Code.requestFocus();
					} else if (Verify_Code.length() < 3) {
						Toast toast = Toast.makeText(getApplicationContext(), "请输入正确的验证码", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						txt_Verify_Code.requestFocus();
					} else {
						// 等待
						final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 301);
						dialog.setTitleText("绑定中,请稍后...");
						// The wait dialog cannot be dismissed by touching outside; each Bind
						// callback dismisses it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

						LoginApi _LoginApi = new LoginApi();
						// Relies on KXUtil._UserInfo having been set by onResp after WeChat auth;
						// its member_id ties the phone to that account.
						_LoginApi.Bind(KXUtil._UserInfo.member_id, Phone, Verify_Code, new KXListener.OnListener() {
							@Override
							public void OnSuccess(Object obj) {
								dialog.dismiss();

								WxBaseResponse<UserInfo> _BaseResponse = (WxBaseResponse<UserInfo>) obj;
								// The server's bound record replaces the shared user, so later
								// screens see the new mobile number.
								KXUtil._UserInfo = _BaseResponse.data;

								// 存储用户信息
								KXUtil.db = openOrCreateDatabase("czxapp.db", Context.MODE_PRIVATE, null);
								UserDb.Insert(KXUtil._UserInfo);

								Intent intent = new Intent(context, com.midelia.czxapp.MainActivity.class);
								startActivity(intent);
								finish();
							}

							@Override
							public void OnError(String error) {
								dialog.dismiss();
								Toast toast = Toast.makeText(getApplicationContext(), error + "，请重试", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				}

			}
		});
	}

	// 初始化页面控件
	private void initControl() {
		ll_get_code = (LinearLayout) findViewById(R.id.ll_get_code);
		ll_Login = (LinearLayout) findViewById(R.id.ll_Login);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		txt_Phone = (EditText) findViewById(R.id.txt_Phone);
		txt_Verify_Code = (EditText) findViewById(R.id.txt_Verify_Code);
		// The countdown must exist before initEvent registers its listener.
		_CountDownUtil = new CountDownUtil(60);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent when this activity
		// instance is reused.
		setIntent(intent);
		mWeixinAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only success, cancel and denial are handled; any other code leaves the activity open and
		// shows nothing.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 登陆
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			if (authResp != null) {
				// The auth response's token field is sent as the code to exchange for the user
				// record.
				String code = authResp.token;

				WeiXinApi.getAccess_token(WEIXIN_APP_ID, APP_SECRET, code, new com.midelia.czxapp.apis.weixin.WeiXinApi.OnListener() {
					@Override
					public void OnSuccess(Object obj) {
						WxBaseResponse<UserInfo> _BaseResponse = (WxBaseResponse<UserInfo>) obj;
						if (_BaseResponse != null) {
							KXUtil._UserInfo = _BaseResponse.data;

							// An empty mobile means the account has no bound phone, so the user
							// stays here to bind one.
							if (!KXUtil._UserInfo.mobile.equals("")) {
								KXUtil.db = openOrCreateDatabase("czxapp.db", Context.MODE_PRIVATE, null);

								// Dropping and recreating the table leaves it holding exactly one
								// row, the current user.
								KXUtil.db.execSQL("DROP TABLE IF EXISTS userinfo");

								String sql = "create table if not exists userinfo ( " + "member_id VARCHAR," + "nick_name VARCHAR," + "real_name VARCHAR," + "head_img VARCHAR," + "mobile VARCHAR,"
										+ "sex int," + "isfrozen int)";
								KXUtil.db.execSQL(sql);

								// The values follow the column order of the create statement:
								// member_id, nick_name, real_name, head_img, mobile, sex,
								// isfrozen.
								KXUtil.db.execSQL("INSERT INTO userinfo VALUES ( ?, ?, ?, ?, ?, ?, ? )", new Object[] { KXUtil._UserInfo.member_id, KXUtil._UserInfo.nick_name,
										KXUtil._UserInfo.real_name, KXUtil._UserInfo.head_img, KXUtil._UserInfo.mobile, KXUtil._UserInfo.sex, KXUtil._UserInfo.isfrozen });

								// 关闭并释放所有数据库相关资源
								KXUtil.db.close();

								Intent intent = new Intent(WXEntryActivity.this, com.midelia.czxapp.MainActivity.class);
								WXEntryActivity.this.startActivity(intent);
								finish();
							} else {
								toast = Toast.makeText(getApplicationContext(), "授权成功，请绑定手机号！", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}

					@Override
					public void OnError(String message) {
						toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						// A failed exchange closes the screen after the error toast.
						finish();
					}
				});
			}
			break;
		// Cancel and denial both show a toast and close the screen.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			toast = Toast.makeText(getApplicationContext(), "取消微信登录", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			toast = Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home launcher is looked up on every key press, though only the Back key uses it.
		final PackageManager pm = getPackageManager();
		final ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Targeting the home activity makes Back send the user to the launcher instead of the
			// previous screen; returning true consumes the event.
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void startActivitySafely(Intent intent) {
		// The launcher is started in its own task rather than on top of this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Failures to start the launcher are caught so a Back press cannot crash the screen; a
		// short toast is shown instead.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}

}
