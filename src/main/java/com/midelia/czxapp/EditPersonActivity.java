/*
 * Edits the signed-in user's real name and sex, starting from KXUtil._UserInfo and saving through
 * LoginApi.Update. setSex keeps the sex field and the two option images in step for the values 1
 * and 2; any other value leaves both unmarked. save checks the name and shows a wait dialog. On
 * success it copies the new values into _UserInfo, writes them to the local database and closes;
 * on error it shows the message and stays open.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.Login.LoginApi;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.db.UserDb;

/**
 * 编辑个人资料: real name and sex (1 man, 2 woman).
 */
public class EditPersonActivity extends Activity {

    private Context context;
    private EditText txt_real_name;
    private ImageView iv_man, iv_woman;
    /**
     * 1 or 2 once the user picks; until then, whatever _UserInfo held, which is what save sends if
     * nothing is picked.
     */
    private int sex;
    private ICommonDialog waitdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person);
        context = this;

        txt_real_name = (EditText) findViewById(R.id.txt_real_name);
        iv_man = (ImageView) findViewById(R.id.iv_man);
        iv_woman = (ImageView) findViewById(R.id.iv_woman);
        ((TextView) findViewById(R.id.tv_user_mobile)).setText(KXUtil._UserInfo.mobile);
        txt_real_name.setText(KXUtil._UserInfo.real_name);
        // Marks the stored sex; a value other than 1 or 2 leaves neither option marked.
        setSex(KXUtil._UserInfo.sex);

        findViewById(R.id.ll_Left_Box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(1);
            }
        });
        findViewById(R.id.ll_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(2);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void setSex(int sex) {
        this.sex = sex;
        // Both images are set on each call, so the previous choice is cleared.
        iv_man.setImageResource(sex == 1 ? R.drawable.selected : R.drawable.unselected);
        iv_woman.setImageResource(sex == 2 ? R.drawable.selected : R.drawable.unselected);
    }

    private void showMessage(String message) {
        // One-button dialog that only closes on OK; it can also be dismissed by touching outside.
        final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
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

    private void save() {
        final String real_name = txt_real_name.getText().toString().trim();
        // A name that is empty after trimming stops the save before any request, and focus goes
        // back to the field.
        if (real_name.equals("")) {
            showMessage("请输入姓名");
            txt_real_name.requestFocus();
            return;
        }
        // The wait dialog cannot be dismissed by an outside touch, so it stays until a callback
        // closes it.
        waitdialog = CommonDialogFactory.createDialogByType(context, 301);
        waitdialog.setTitleText("保存中,请稍后...");
        waitdialog.setCanceledOnTouchOutside(false);
        waitdialog.show();
        // _UserInfo is changed only after the server accepts, so a failed save leaves the stored
        // user as it was.
        new LoginApi().Update(KXUtil._UserInfo.member_id, real_name, sex, new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object obj) {
                waitdialog.dismiss();
                KXUtil._UserInfo.real_name = real_name;
                KXUtil._UserInfo.sex = sex;
                // KXUtil.db is set to this app's private czxapp.db before UserDb.Insert stores the
                // updated user.
                KXUtil.db = openOrCreateDatabase("czxapp.db", Context.MODE_PRIVATE, null);
                UserDb.Insert(KXUtil._UserInfo);
                finish();
            }

            @Override
            public void OnError(String message) {
                // The wait dialog is closed before the error dialog opens, so the two do not
                // stack.
                waitdialog.dismiss();
                showMessage(message);
            }
        });
    }
}
