/*
 * Collects a vehicle plate number and hands it to ServiceCarSeachViewActivity, which runs the
 * lookup. onCreate binds the views, sizes the header image to the screen width and wires two click
 * handlers. The back box closes the screen. The submit box either shows a prompt dialog when the
 * field is empty, or starts the detail screen with the trimmed number in the "CarNo" extra. The
 * result area stays hidden on this screen.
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

public class ServiceCarSeachActivity extends Activity {
    private Context context;
    private LinearLayout ll_Left_Box;
    private LinearLayout ll_submit;
    private ScrollView sv_result;
    private EditText txt_CarNo;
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
        setContentView(R.layout.activity_service_car_seach);
        context=this;
        ll_Left_Box= findViewById(R.id.ll_Left_Box);

        ll_submit= findViewById(R.id.ll_submit);
        sv_result= findViewById(R.id.sv_result);
        txt_CarNo= findViewById(R.id.txt_CarNo);
        tv_CarNo= findViewById(R.id.tv_CarNo);
        tv_Color= findViewById(R.id.tv_Color);
        tv_TranCode= findViewById(R.id.tv_TranCode);
        tv_TranExpiryTime=findViewById(R.id.tv_TranExpiryTime);
        tv_TLevelExpiryTime= findViewById(R.id.tv_TLevelExpiryTime);
        tv_Range= findViewById(R.id.tv_Range);
        tv_DepartName= findViewById(R.id.tv_DepartName);
        // The results area starts hidden, and the submit handler hides it again before every
        // check.
        sv_result.setVisibility(View.GONE);
        iv_head = findViewById(R.id.iv_head);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthiv = dm.widthPixels;
        // The header takes the full screen width and a height of 32% of it, truncated by the int
        // cast: a 1080 px wide screen gives 1080 × 0.32 = 345.6, so 345 px.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                widthiv,
                (int) (dm.widthPixels*0.32));
        iv_head.setLayoutParams(param);
        // The back box only closes this activity, returning to whatever started it.
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               sv_result.setVisibility(View.GONE);
                // Trimming makes input of only spaces count as empty, so it takes the prompt
                // branch.
                String CarNo=txt_CarNo.getText().toString().trim();
                if(CarNo.equals("")){
                    // On the prompt dialog, the OK button refocuses the field before dismissing,
                    // and tapping outside also closes it.
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入车牌号");
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_CarNo.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    // Focus is requested at once as well, not only when OK is pressed.
                    txt_CarNo.requestFocus();
                }else{
                    // The number travels under the key "CarNo", which ServiceCarSeachViewActivity
                    // reads with getStringExtra, so both sides must use the same key.
                    Intent intent = new Intent(context, ServiceCarSeachViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CarNo", CarNo);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        // 获取焦点
        txt_CarNo.setFocusable(true);
        txt_CarNo.setFocusableInTouchMode(true);
        // 请求获取焦点
        txt_CarNo.requestFocus();
        // 调用系统输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
