/*
 * Shows the licensing application found for a business licence number received as the Intent extra
 * "BusinessCode". onCreate binds the views and sizes the header image to 32% of the screen width.
 * It then wires the back area and calls showDetail. showDetail shows a wait dialog that outside
 * taps cannot close and starts ApplyApi.GetList. On success the listener fills the text views from
 * the returned Apply, turning numeric type and state codes into labels; on error it shows the
 * message in a prompt. The waitdialog field is shared by showDetail and both callbacks, each of
 * which dismisses it first.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.apis.CzJtLicensing.ApplyApi;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Apply;

public class ApplySearchViewActivity extends Activity {
    private Context context;
    private LinearLayout ll_Left_Box;
    /**
     * Assigned in showDetail before the request starts, so either callback can dismiss it.
     */
    private ICommonDialog waitdialog;

    private TextView tv_ApplyCode;
    private TextView tv_ApplyDate;
    private TextView tv_ApplyType;
    private TextView tv_Name;
    private TextView tv_BusinessCode;
    private TextView tv_Range;
    private TextView tv_State;
    private ImageView iv_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_search_view);
        this.context = this;
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent; the value is passed on to GetList
        // without a check.
        final String BusinessCode =  intent.getStringExtra("BusinessCode");

        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);

        tv_ApplyCode = (TextView) findViewById(R.id.tv_ApplyCode);
        tv_ApplyDate = (TextView) findViewById(R.id.tv_ApplyDate);
        tv_ApplyType = (TextView) findViewById(R.id.tv_ApplyType);

        tv_Name = (TextView) findViewById(R.id.tv_Name);
        tv_BusinessCode = (TextView) findViewById(R.id.tv_BusinessCode);
        tv_Range = (TextView) findViewById(R.id.tv_Range);
        tv_State = (TextView) findViewById(R.id.tv_State);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);
        int cuttent_width = outMetrics.widthPixels;
        // Same sizing rule as the search screen: a 720-pixel-wide screen gives 720 × 0.32 = 230.4,
        // truncated to 230 pixels high.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(cuttent_width, (int) (cuttent_width * 0.32));
        //头部图片按屏幕宽度设置宽高
        iv_head.setLayoutParams(para);

        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The query runs once per onCreate, so recreating the activity, for example on rotation,
        // sends it again.
        showDetail( BusinessCode);


    }

    /**
     * Shows the wait dialog, then starts the request; the views are filled only later, inside the
     * listener callbacks.
     */
    private void  showDetail(String BusinessCode){
        waitdialog = CommonDialogFactory.createDialogByType(context, 301);
        waitdialog.setTitleText("查询中,请稍后...");
        waitdialog.setCanceledOnTouchOutside(false);
        waitdialog.show();
        ApplyApi _ApplyApi = new ApplyApi();
        _ApplyApi.GetList(BusinessCode,new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object result) {
                waitdialog.dismiss();
                // Casts the untyped result to BaseResponse<Apply> and reads its value fields
                // directly to fill each text view.
                final BaseResponse<Apply> _BaseResponse = (BaseResponse<Apply>) result;
                tv_ApplyCode.setText(_BaseResponse.value.ApplyCode);
                tv_ApplyDate.setText(_BaseResponse.value.ApplyDate);

                // Type codes 1 to 9 map to opening, expanding business, change, reissue, renewal,
                // suspension, resumption, closure and cancellation; any other code leaves
                // tv_ApplyType unchanged.
                if (_BaseResponse.value.ApplyType == 1){
                    tv_ApplyType.setText("开业");
                }else if  (_BaseResponse.value.ApplyType == 2){
                    tv_ApplyType.setText("扩大经营");
                }else if  (_BaseResponse.value.ApplyType == 3){
                    tv_ApplyType.setText("变更");
                }else if  (_BaseResponse.value.ApplyType == 4){
                    tv_ApplyType.setText("补证");
                }else if  (_BaseResponse.value.ApplyType == 5){
                    tv_ApplyType.setText("换证");
                }else if  (_BaseResponse.value.ApplyType == 6){
                    tv_ApplyType.setText("停业");
                }else if  (_BaseResponse.value.ApplyType == 7){
                    tv_ApplyType.setText("复业");
                }else if  (_BaseResponse.value.ApplyType == 8){
                    tv_ApplyType.setText("歇业");
                }else if  (_BaseResponse.value.ApplyType == 9){
                    tv_ApplyType.setText("注销");
                }

                tv_Name.setText(_BaseResponse.value.Name);
                tv_BusinessCode.setText(_BaseResponse.value.BusinessCode);
                tv_Range.setText(_BaseResponse.value.Range);

                // State codes 0 to 4 map to not accepted, accepted, reviewed, certificate made and
                // archived. Code 0 has its own if, but the codes are distinct, so at most one
                // label is set; any other code leaves tv_State unchanged.
                if (_BaseResponse.value.State == 0){
                    tv_State.setText("未受理");
                }
                if (_BaseResponse.value.State == 1){
                    tv_State.setText("已受理");
                } else if  (_BaseResponse.value.State == 2){
                    tv_State.setText("已审核");
                }else if  (_BaseResponse.value.State == 3){
                    tv_State.setText("已制证");
                }else if  (_BaseResponse.value.State == 4){
                    tv_State.setText("已归档");
                }
            }

            @Override
            public void OnError(String error) {
                // The wait dialog is dismissed before the error prompt is built, so the two are
                // never shown together.
                waitdialog.dismiss();
                final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                dialog.setTitleText("操作提示");
                // The error text from the API becomes the dialog body unchanged.
                dialog.setContentText(error);
                dialog.setOkBtn("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Unlike the wait dialog, this prompt may be closed by tapping outside as well as
                // by its OK button.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }
}
