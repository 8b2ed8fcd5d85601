/*
 * Shows one service person's details, fetched by the ID-number string passed in the launching
 * intent's "SFZH" extra. onCreate binds the views and sizes the header image, then calls
 * showDetail. showDetail keeps a waiting dialog on screen until PersonApi answers. On success the
 * response's person fields fill the text views; on error a dialog shows the message.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.apis.CzJtLicensing.PersonApi;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Person;

public class ServicePersonViewActivity extends Activity {
	private Context context;
	private LinearLayout ll_Left_Box;
	private ICommonDialog waitdialog;

	private TextView tv_Name;
	private TextView tv_DepartName;
	private TextView tv_ZgName;
	private TextView tv_ZgCode;
	private TextView tv_ZgExpiryTime;
	private ImageView iv_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_person_view);
		context = this;

		// Passed unchanged to PersonApi.GetList; if the extra is absent this is null.
		String SFZH = getIntent().getStringExtra("SFZH");

		ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
		tv_Name = (TextView) findViewById(R.id.tv_Name);
		tv_DepartName = (TextView) findViewById(R.id.tv_DepartName);
		tv_ZgName = (TextView) findViewById(R.id.tv_ZgName);
		tv_ZgCode = (TextView) findViewById(R.id.tv_ZgCode);
		tv_ZgExpiryTime = (TextView) findViewById(R.id.tv_ZgExpiryTime);
		iv_head = (ImageView) findViewById(R.id.iv_head);

		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		// Header height is 0.32 of the screen width, truncated to an int; e.g. width 1080 gives
		// 345.6, so 345 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.32));
		iv_head.setLayoutParams(params);

		ll_Left_Box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showDetail(SFZH);
	}

	/**
	 * The wait dialog is kept in a field so that both callbacks can dismiss it.
	 */
	private void showDetail(String SFZH) {
		waitdialog = CommonDialogFactory.createDialogByType(context,
				301);
		waitdialog.setTitleText("查询中,请稍后...");
		waitdialog.setCanceledOnTouchOutside(false);
		waitdialog.show();

		PersonApi _PersonApi = new PersonApi();
		_PersonApi.GetList(SFZH, new KXListener.OnListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void OnSuccess(Object obj) {
				// The dialog is dismissed first, then each field of the response's value is copied
				// into its text view; the header image is not touched here.
				waitdialog.dismiss();
				BaseResponse<Person> _BaseResponse = (BaseResponse<Person>) obj;
				tv_Name.setText(_BaseResponse.value.Name);
				tv_ZgCode.setText(_BaseResponse.value.ZgCode);
				tv_ZgExpiryTime.setText(_BaseResponse.value.ZgExpiryTime);
				tv_ZgName.setText(_BaseResponse.value.ZgName);
				tv_DepartName.setText(_BaseResponse.value.DepartName);
			}

			@Override
			public void OnError(String message) {
				// After the wait dialog closes, a separate dialog shows the error text; its OK
				// button and an outside touch both close it.
				waitdialog.dismiss();
				final ICommonDialog dialog = CommonDialogFactory
						.createDialogByType(context, 101);
				dialog.setTitleText("操作提示");
				dialog.setContentText(message);
				dialog.setOkBtn("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}
}
