/*
 * Asks for an ID number and, when it is not blank, opens ServicePersonViewActivity with it under
 * the extra key "SFZH". Opening the screen focuses the input and shows the soft keyboard. The
 * result area is sized to the screen width and kept hidden, both on creation and on every search
 * press.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;

/**
 * 服务人员查询
 */
public class ServicePersonActivity extends Activity {

    private ICommonDialog waitdialog;

    private Context context;
    private LinearLayout ll_Left_Box;
    private LinearLayout ll_submit;
    private ScrollView sv_result;

    private EditText txt_SFZH;//身份证号
    private TextView tv_Name;//姓名
    private TextView tv_DepartName;//单位
    private TextView tv_ZgName;//资格名称
    private TextView tv_ZgCode;//执业资格证号
    private TextView tv_ZgExpiryTime;//执业资格证有效期
    private ImageView iv_head;//头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_person);
        this.context = this;


        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        sv_result = (ScrollView) findViewById(R.id.sv_result);

        txt_SFZH = (EditText) findViewById(R.id.txt_SFZH);
        tv_Name = (TextView) findViewById(R.id.tv_Name);
        tv_DepartName = (TextView) findViewById(R.id.tv_DepartName);
        tv_ZgName = (TextView) findViewById(R.id.tv_ZgName);
        tv_ZgCode = (TextView) findViewById(R.id.tv_ZgCode);
        tv_ZgExpiryTime = (TextView) findViewById(R.id.tv_ZgExpiryTime);
        iv_head = (ImageView) findViewById(R.id.iv_head);

        //获取屏幕的宽和高
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // The head image spans the full screen width in pixels, with its height at 32% of that
        // width, truncated. For example, 1080 px gives (int) 345.6 = 345 px.
        int width = outMetrics.widthPixels;
        LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
                width,
                (int) (width * 0.32));
        iv_head.setLayoutParams(mparams);
        sv_result.setVisibility(View.GONE);

        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any earlier result area is hidden again on each press, before the input is read.
                sv_result.setVisibility(View.GONE);
                String SFZH = txt_SFZH.getText().toString().trim();

                // The input is trimmed first, so input made only of spaces counts as empty.
                if (SFZH.equals("")) {
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入身份证号");
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_SFZH.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    txt_SFZH.requestFocus();
                } else {
                    // The search itself happens in the opened screen. This screen stays open
                    // behind it.
                    Intent intent = new Intent(context, ServicePersonViewActivity.class);
                    Bundle bundle = new Bundle();//创建Bundle对象
                    bundle.putString("SFZH", SFZH);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        //自动弹出输入框
        txt_SFZH.setFocusable(true);
        // Makes the ID field focusable and focused on open. The window flag then keeps the soft
        // keyboard visible.
        txt_SFZH.setFocusableInTouchMode(true);
        txt_SFZH.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
