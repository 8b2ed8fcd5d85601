/*
 * Looks up one vehicle by plate and fills a detail screen with the result. onCreate reads the
 * "CarNo" extra set by ServiceCarSeachActivity, binds the text views, sizes the header image and
 * then calls showDetail. showDetail shows a wait dialog and starts CarApi.GetList. The listener
 * passed to GetList is the only place that dismisses the wait dialog, through the waitdialog
 * field. OnSuccess copies the returned Car fields into the views, and OnError shows the message in
 * a dialog instead.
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

import com.midelia.czxapp.apis.CzJtLicensing.CarApi;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Car;

public class ServiceCarSeachViewActivity extends Activity {
    private Context context;
    private LinearLayout ll_Left_Box;
    private TextView tv_CarNo;
    private TextView tv_Color;
    private TextView tv_TranCode;
    private TextView tv_TranExpiryTime;
    private TextView tv_TLevelExpiryTime;
    private TextView tv_Range;
    private TextView tv_DepartName;
    private ImageView iv_head;
    private ICommonDialog waitdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_car_seach_view);
        context=this;

        // getStringExtra returns null when the extra is absent, and string concatenation in
        // showDetail would then send the text "null" after the prefix.
        String CarNo = this.getIntent().getStringExtra("CarNo");
        ll_Left_Box= findViewById(R.id.ll_Left_Box);

        tv_CarNo= findViewById(R.id.tv_CarNo);
        tv_Color= findViewById(R.id.tv_Color);
        tv_TranCode= findViewById(R.id.tv_TranCode);
        tv_TranExpiryTime=findViewById(R.id.tv_TranExpiryTime);
        tv_TLevelExpiryTime= findViewById(R.id.tv_TLevelExpiryTime);
        tv_Range= findViewById(R.id.tv_Range);
        tv_DepartName= findViewById(R.id.tv_DepartName);
        iv_head = findViewById(R.id.iv_head);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthiv = dm.widthPixels;
        // This uses the same sizing as the search screen: full width and a height of 32% of it,
        // truncated (a 720 px screen gives 230.4, so 230 px).
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                widthiv,
                (int) (dm.widthPixels*0.32));
        iv_head.setLayoutParams(param);
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The query starts at once in onCreate, so each creation of this activity sends a new
        // request.
        showDetail(CarNo);
    }
    private void showDetail(String CarNo){
        // Tapping outside cannot close the wait dialog, so it stays until one of the two callbacks
        // dismisses it.
        waitdialog= CommonDialogFactory.createDialogByType(context, 301);
        waitdialog.setTitleText("查询中,请稍后...");
        waitdialog.setCanceledOnTouchOutside(false);
        waitdialog.show();
        CarApi _CarApi= new CarApi();
        // The query key is the fixed prefix "苏D" followed by the entered text: entering "A12345"
        // sends "苏DA12345". A user who also types the prefix sends it twice.
        _CarApi.GetList("苏D"+CarNo, new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object data) {
                waitdialog.dismiss();
                // The unchecked cast relies on GetList passing a BaseResponse<Car> whose value and
                // Color are non-null; anything else throws here or on the equals calls below.
                BaseResponse<Car> _BaseResponse =(BaseResponse<Car>)data;
                tv_CarNo.setText(_BaseResponse.value.CarNo);
                // Only the colour codes "1" and "2" map to a label, and any other code leaves
                // tv_Color with its layout text.
                if(_BaseResponse.value.Color.equals("1")){
                    tv_Color.setText("蓝色");
                }
                if(_BaseResponse.value.Color.equals("2")){
                    tv_Color.setText("黄色");
                }
                // The remaining fields are shown exactly as returned, with no formatting of the
                // expiry times.
                tv_TranCode.setText(_BaseResponse.value.TranCode);
                tv_TranExpiryTime.setText(_BaseResponse.value.TranExpiryTime);
                tv_TLevelExpiryTime.setText(_BaseResponse.value.TLevelExpiryTime);
                tv_Range.setText(_BaseResponse.value.Range);
                tv_DepartName.setText(_BaseResponse.value.DepartName);
            }
            @Override
            public void OnError(String msg) {
                waitdialog.dismiss();
                // On error, the wait dialog is closed first. Then the message from CarApi appears
                // in a dialog whose OK button only dismisses it, leaving this screen open with its
                // views unfilled.
                final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                dialog.setTitleText("操作提示");
                dialog.setContentText(msg);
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
