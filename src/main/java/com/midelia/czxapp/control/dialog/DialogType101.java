/*
 * Lays out a title, a message and OK from common_dialog_layout_type101, with no cancel view;
 * DialogType102 to 106 reuse it unchanged.
 */
package com.midelia.czxapp.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midelia.czxapp.R;

/**
 * Dialog for type code 101: a title and a message with OK.
 */
public class DialogType101 extends DialogBase {

    public DialogType101(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type101, null);
        mTitleTv = (TextView) contentView.findViewById(R.id.common_dialog_title_text);
        mContentTv = (TextView) contentView.findViewById(R.id.common_dialog_content_text);
        mOkBtn = (TextView) contentView.findViewById(R.id.common_dialog_ok_btn);
        createDialog(contentView);
    }

    /**
     * Nothing to bind: the OK listener from setOkBtn is the only click handler, so the dialog
     * stays open after OK unless that listener dismisses it.
     */
    @Override
    public void bindAllListeners() {
    }
}
