/*
 * Collects a business licence number and hands it to ApplySearchViewActivity for lookup. onCreate
 * binds the views, scales the header image to the screen width, and wires a back area that closes
 * the screen. It also wires a submit button that checks the trimmed input. Last, it focuses the
 * input field and forces the soft keyboard visible. The number travels as the Intent extra
 * "BusinessCode", which ApplySearchViewActivity reads back under the same key.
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
 * 按营业执照号码查询申请
 */
public class ApplySearchActivity extends Activity {
    /**
     * Tappable back area; its click handler only calls finish(), returning to whatever screen
     * started this one.
     */
    private LinearLayout ll_Left_Box;
    private LinearLayout ll_submit;

    /**
     * Source of the query text; its trimmed value is used both for the emptiness check and for the
     * hand-off to the next screen.
     */
    private EditText txt_BusinessCode;
    /**
     * Result area set to GONE at start-up and again on every submit; nothing in this class makes
     * it visible again.
     */
    private ScrollView sv_result;
    private TextView tv_ApplyCode;
    private TextView tv_ApplyDate;
    private TextView tv_ApplyType;
    private TextView tv_Name;
    private TextView tv_BusinessCode;
    private TextView tv_Range;
    private TextView tv_State;

    private ImageView iv_head;

    private Context context;
    private ICommonDialog waitdialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_search);
        this.context = this;

        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);


        txt_BusinessCode = (EditText) findViewById(R.id.txt_BusinessCode);
        sv_result = (ScrollView) findViewById(R.id.sv_result);

        tv_ApplyCode = (TextView) findViewById(R.id.tv_ApplyCode);
        tv_ApplyDate = (TextView) findViewById(R.id.tv_ApplyDate);
        tv_ApplyType = (TextView) findViewById(R.id.tv_ApplyType);

        tv_Name = (TextView) findViewById(R.id.tv_Name);
        tv_BusinessCode = (TextView) findViewById(R.id.tv_BusinessCode);
        tv_Range = (TextView) findViewById(R.id.tv_Range);
        tv_State = (TextView) findViewById(R.id.tv_State);

        sv_result.setVisibility(View.GONE);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Height is 32% of the width, truncated by the int cast: a 1080-pixel-wide screen gives
        // 1080 × 0.32 = 345.6, so 345 pixels high.
        int cuttent_width = outMetrics.widthPixels;
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(cuttent_width, (int) (cuttent_width * 0.32));
        //头部图片按屏幕宽度设置宽高
        iv_head.setLayoutParams(para);

        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ll_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sv_result.setVisibility(View.GONE);
                // Because of the trim, input made only of spaces counts as empty and opens the
                // prompt instead of starting a search.
                String BusinessCode = txt_BusinessCode.getText().toString().trim();
                if (BusinessCode.equals("")) {
                    // Prompt asking for the licence number; its OK button puts focus back on the
                    // input before dismissing itself.
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入营业执照号码");
                    dialog.setOkBtn("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            txt_BusinessCode.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    // The prompt can also be closed by tapping outside, in which case only the
                    // requestFocus call below has moved focus to the input.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    txt_BusinessCode.requestFocus();
                } else{
                    // The key "BusinessCode" must match the one ApplySearchViewActivity passes to
                    // getStringExtra, or the next screen receives null.
                    Intent intent = new Intent(context, ApplySearchViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("BusinessCode", BusinessCode);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });


        // Making the field focusable in touch mode lets requestFocus take effect, and the soft
        // input mode opens the keyboard as the screen appears.
        txt_BusinessCode.setFocusable(true);
        txt_BusinessCode.setFocusableInTouchMode(true);
        txt_BusinessCode.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


    }

}
