/*
 * Lays out a title, OK and Cancel from common_dialog_layout_type1; with no message view,
 * setContentText does nothing here. DialogType2, 3 and 4 reuse it unchanged.
 */
package com.midelia.czxapp.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midelia.czxapp.R;

/**
 * Dialog for type code 1: a title with Cancel and OK.
 */
public class DialogType1 extends DialogBase {

    public DialogType1(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type1, null);
        mTitleTv = (TextView) contentView.findViewById(R.id.common_dialog_title_text);
        mOkBtn = (TextView) contentView.findViewById(R.id.common_dialog_ok_btn);
        mCancelBtn = (TextView) contentView.findViewById(R.id.common_dialog_cancel_btn);
        createDialog(contentView);
    }

    @Override
    public void bindAllListeners() {
        // Cancel closes through mCancelClick; OK has no listener until setOkBtn supplies one.
        mCancelBtn.setOnClickListener(mCancelClick);
    }
}
