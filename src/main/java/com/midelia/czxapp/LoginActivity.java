/*
 * Drives phone-number login with a one-time verification code, plus a WeChat authorization
 * request. onCreate builds the views, wires the listeners, then creates and registers the WeChat
 * API handle that loginToWeiXin uses later. The get-code button checks the phone field, starts a
 * 60-second countdown that relabels the button, and asks LoginApi for a code, stopping the
 * countdown if that request fails. The login button checks both fields, shows a blocking wait
 * dialog, and on success stores the returned user in KXUtil and a private database before opening
 * MainActivity and finishing. Back asks for confirmation before ending the process.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.midelia.czxapp.Util.CountDownUtil;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.Login.LoginApi;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.db.UserDb;
import com.midelia.czxapp.entities.Login.UserInfo;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends Activity {

	private LinearLayout ll_get_code;
	private LinearLayout ll_Login;
	private LinearLayout ll_wexin_login;
	private TextView tv_get_code;
	private EditText txt_Phone;
	private EditText txt_Verify_Code;
	/**
	 * Built with 60 in initControl; initEvent attaches the listener that writes the number passed
	 * to OnSetup into tv_get_code and restores the label in OnSuccess.
	 */
	private CountDownUtil _CountDownUtil;
	/**
	 * Held as a field so the LoginIn callbacks, which run after the click handler has returned,
	 * can dismiss it.
	 */
	private ICommonDialog waitdialog;
	private Dialog LoginWait;

	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initControl();
		initEvent();
		// The handle must exist before loginToWeiXin runs, and registerApp makes the ID known to
		// WeChat before any sendReq.
		mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		mApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Only looks up views and builds the countdown, so it has to run after setContentView and
	 * before initEvent, which uses these fields.
	 */
	private void initControl() {

		ll_get_code = (LinearLayout) findViewById(R.id.ll_get_code);
		ll_Login = (LinearLayout) findViewById(R.id.ll_Login);
		ll_wexin_login = (LinearLayout) findViewById(R.id.ll_wexin_login);

		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		txt_Phone = (EditText) findViewById(R.id.txt_Phone);
		txt_Verify_Code = (EditText) findViewById(R.id.txt_Verify_Code);
		_CountDownUtil = new CountDownUtil(60);
	}

	private void initEvent() {
		_CountDownUtil
				.setOnListener(new CountDownUtil.OnListener() {

					@Override
					public void OnSuccess() {
						// Countdown over: the label returns to the darker colour and the text "get
						// verification code".
						tv_get_code.setTextColor(Color.parseColor("#666666"));
						tv_get_code.setText("获取验证码");

					}

					@Override
					public void OnSetup(int setup) {
						// While counting, the label turns light grey and shows the passed value,
						// e.g. 42 gives "42秒后重新获取" (get again in 42 seconds).
						tv_get_code.setTextColor(Color.parseColor("#e5e5e5"));
						tv_get_code.setText(setup + "秒后重新获取");

					}
				});

		ll_get_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimmed, so a field holding only spaces counts as empty.
				final String Phone = txt_Phone.getText().toString().trim();
				// Empty phone: show a prompt, refocus the phone field and return before any
				// countdown or request starts.
				if (Phone.equals("")) {
					final ICommonDialog dialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									101);
					dialog.setTitleText("操作提示");
					dialog.setContentText("请输入手机号");
					dialog.setOkBtn("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							txt_Phone.requestFocus();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					txt_Phone.requestFocus();
					return;
				}
				// Only the length is checked: "1381234567" (10 characters) is rejected, while any
				// trimmed text of 11 or more characters is accepted.
				if (Phone.length() < 11) {
					final ICommonDialog dialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									101);
					dialog.setTitleText("操作提示");
					dialog.setContentText("请输入正确的手机号");
					dialog.setOkBtn("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							txt_Phone.requestFocus();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					txt_Phone.requestFocus();
				} else {
					// The countdown starts before the request so the label changes at once; focus
					// moves to the code field for the next input.
					_CountDownUtil.Start();
					txt_Verify_Code.requestFocus();
					LoginApi _LoginApi = new LoginApi();
					_LoginApi.getVerifyCode(Phone,
							new KXListener.OnListener() {

								@Override
								public void OnSuccess(Object response) {
								}

								@Override
								public void OnError(String message) {
									// A failed request stops the countdown and shows the server
									// message with "，请重试" (please retry) appended in a long,
									// centred toast.
									_CountDownUtil.Stop();
									Toast toast = Toast.makeText(
											getApplicationContext(), message
													+ "，请重试",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							});
				}
			}
		});

		// WeChat login skips the phone and code checks and goes straight to loginToWeiXin.
		ll_wexin_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginToWeiXin();
			}
		});

		ll_Login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same two phone checks as the get-code handler, each returning early.
				final String Phone = txt_Phone.getText().toString().trim();
				if (Phone.equals("")) {
					final ICommonDialog dialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									101);
					dialog.setTitleText("操作提示");
					dialog.setContentText("请输入手机号");
					dialog.setOkBtn("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							txt_Phone.requestFocus();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					txt_Phone.requestFocus();
					return;
				}
				if (Phone.length() < 11) {
					final ICommonDialog dialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									101);
					dialog.setTitleText("操作提示");
					dialog.setContentText("请输入正确的手机号");
					dialog.setOkBtn("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							txt_Phone.requestFocus();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					txt_Phone.requestFocus();
					return;
				}
				final String Verify_Code = txt_Verify_Code.getText().toString()
						.trim();
				// Code checks run only after the phone passes: empty first, then length, so "12"
				// is rejected and "123" proceeds.
				if (Verify_Code.equals("")) {
					final ICommonDialog dialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									101);
					dialog.setTitleText("操作提示");
					dialog.setContentText("请输入验证码");
					dialog.setOkBtn("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							txt_Verify_Code.requestFocus();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					txt_Verify_Code.requestFocus();
					return;
				}
				if (Verify_Code.length() < 3) {
					final ICommonDialog dialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									101);
					dialog.setTitleText("操作提示");
					dialog.setContentText("请输入正确的验证码");
					dialog.setOkBtn("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							txt_Verify_Code.requestFocus();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					txt_Verify_Code.requestFocus();
				} else {
					// The wait dialog cannot be closed by touching outside it, so it stays until
					// one of the LoginIn callbacks dismisses it.
					waitdialog = CommonDialogFactory
							.createDialogByType(
									LoginActivity.this,
									301);
					waitdialog.setTitleText("登录中,请稍后...");
					waitdialog.setCanceledOnTouchOutside(false);
					waitdialog.show();

					LoginApi _LoginApi = new LoginApi();
					_LoginApi.LoginIn(Phone, Verify_Code,
							new KXListener.OnListener() {

								@Override
								public void OnSuccess(Object response) {
									waitdialog.dismiss();
									// Unchecked cast: the success payload of LoginIn is taken to
									// be a WxBaseResponse whose data is the UserInfo.
									WxBaseResponse<UserInfo> _BaseResponse = (WxBaseResponse<UserInfo>) response;
									// The user goes into the shared KXUtil field, and the
									// app-private czxapp.db is opened (created if absent) into
									// KXUtil.db before UserDb.Insert is called.
									KXUtil._UserInfo = _BaseResponse.data;
									KXUtil.db = openOrCreateDatabase(
											"czxapp.db",
											Context.MODE_PRIVATE, null);
									UserDb.Insert(KXUtil._UserInfo);
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									startActivity(intent);
									// finish removes the login screen from the back stack, so Back
									// in MainActivity does not return here.
									finish();
								}

								@Override
								public void OnError(String message) {
									// On failure the wait dialog closes and the server message is
									// shown; the typed phone and code are kept for another
									// attempt.
									waitdialog.dismiss();
									final ICommonDialog dialog = CommonDialogFactory
											.createDialogByType(
													LoginActivity.this,
													101);
									dialog.setTitleText("操作提示");
									dialog.setContentText(message);
									dialog.setOkBtn("确定",
											new OnClickListener() {

												@Override
												public void onClick(View arg0) {

													dialog.dismiss();
												}
											});
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();

								}
							});
				}
			}
		});

	}

	/**
	 * Asks WeChat for authorization with scope snsapi_userinfo and state "czxlogin"; this method
	 * only sends the request and nothing in this activity handles the reply. If WeChat is not
	 * installed a short toast says so instead.
	 */
	private void loginToWeiXin() {
		if (mApi != null && mApi.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "czxlogin";
			mApi.sendReq(req);
		} else {
			Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only Back is intercepted, and returning true keeps the default Back handling from finishing
	 * the activity; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			final ICommonDialog dialog = CommonDialogFactory
					.createDialogByType(LoginActivity.this,
							201);
			dialog.setOkBtnStyleType(2);
			dialog.setTitleText("操作提示");
			dialog.setContentText("是否退出");
			dialog.setOkBtn("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirm ends the whole process through System.exit instead of finishing this
					// activity.
					System.exit(0);
					dialog.dismiss();
				}
			});
			dialog.setCancelBtn("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			result = true;
			break;
		}

		return result ? true : super.onKeyDown(keyCode, event);
	}

}
