/*
 * Lays out all four views from common_dialog_layout_type201, so no setter finds a null view;
 * DialogType202 and 203 reuse it unchanged.
 */
package com.midelia.czxapp.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midelia.czxapp.R;

/**
 * Dialog for type code 201: a title and a message with OK and Cancel.
 */
public class DialogType201 extends DialogBase {

    public DialogType201(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type201, null);
        mTitleTv = (TextView) contentView.findViewById(R.id.common_dialog_title_text);
        mContentTv = (TextView) contentView.findViewById(R.id.common_dialog_content_text);
        mOkBtn = (TextView) contentView.findViewById(R.id.common_dialog_ok_btn);
        mCancelBtn = (TextView) contentView.findViewById(R.id.common_dialog_cancel_btn);
        createDialog(contentView);
    }

    @Override
    public void bindAllListeners() {
        // Cancel closes through mCancelClick after any handler the caller set; OK waits for
        // setOkBtn and does not close by itself.
        mCancelBtn.setOnClickListener(mCancelClick);
    }
}
