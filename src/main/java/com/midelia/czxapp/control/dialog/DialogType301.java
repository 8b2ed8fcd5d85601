/*
 * Dialog variant that inflates the type-301 layout, binds only its title text and hands the view
 * to createDialog.
 */
package com.midelia.czxapp.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midelia.czxapp.R;

public class DialogType301 extends DialogBase {

    public DialogType301(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        LayoutInflater inf = LayoutInflater.from(mContext);
        View contentView = inf.inflate(R.layout.common_dialog_layout_type301, null);
        mTitleTv =  (TextView) contentView.findViewById(R.id.common_dialog_title_text);
        createDialog(contentView);
    }

    @Override
    public void bindAllListeners() {
    }

    @Override
    public void setCancelBtn(int resid, View.OnClickListener mOnCancelClickListener) {
        // The resource id is ignored; only the listener is stored through
        // setOnCancelClickListener, and no cancel view is looked up here.
        setOnCancelClickListener(mOnCancelClickListener);
    }

    @Override
    public void setCancelBtn(CharSequence text, View.OnClickListener mOnCancelClickListener) {
        setOnCancelClickListener(mOnCancelClickListener);
    }

}
