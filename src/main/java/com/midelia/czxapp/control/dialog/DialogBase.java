/*
 * Holds the views and the Dialog that every dialog type shares. Subclasses fill in only the views
 * their layout has, and each setter skips a view left null, so one interface serves all the
 * layouts. setCancelable, setCanceledOnTouchOutside, show and dismiss need mDialog, which exists
 * only once initDialog has called createDialog.
 */
package com.midelia.czxapp.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Base of every dialog type. The constructor calls initDialog, which binds the views and calls
 * createDialog, then bindAllListeners. Cancel runs the caller's handler and always closes.
 */
public abstract class DialogBase implements ICommonDialog {
    protected Context mContext;
    protected Dialog mDialog;
    protected TextView mTitleTv;
    protected TextView mContentTv;
    protected TextView mOkBtn;
    protected TextView mCancelBtn;
    private View.OnClickListener mOnCancelClickListener;

    /**
     * Reads mOnCancelClickListener at click time, so a handler set after construction still takes
     * effect.
     */
    protected final View.OnClickListener mCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(v);
            }
            dismiss();
        }
    };

    /**
     * initDialog runs inside this constructor, before any subclass field initializers, so subclass
     * code there must not rely on its own fields.
     */
    public DialogBase(Context context) {
        mContext = context;
        initDialog();
        bindAllListeners();
    }

    public abstract void initDialog();

    public abstract void bindAllListeners();

    protected void createDialog(View contentView) {
        mDialog = new Dialog(mContext);
        // The window feature has to be requested before the content is set, which Android enforces
        // with an exception.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
    }

    protected void setOnCancelClickListener(View.OnClickListener mOnCancelClickListener) {
        this.mOnCancelClickListener = mOnCancelClickListener;
    }

    @Override
    public void setTitleText(CharSequence text) {
        if (mTitleTv != null) {
            mTitleTv.setText(text);
        }
    }

    @Override
    public void setContentText(CharSequence text) {
        if (mContentTv != null) {
            mContentTv.setText(text);
        }
    }

    @Override
    public void setOkBtn(CharSequence text, View.OnClickListener mOnOkClickListener) {
        if (mOkBtn != null) {
            mOkBtn.setText(text);
            // The listener is set as given and does not close the dialog; a caller that wants the
            // dialog closed calls dismiss inside it.
            mOkBtn.setOnClickListener(mOnOkClickListener);
        }
    }

    @Override
    public void setCancelBtn(int resid, View.OnClickListener mOnCancelClickListener) {
        // Resolves the string resource, then behaves as the text overload.
        setCancelBtn(mContext.getText(resid), mOnCancelClickListener);
    }

    @Override
    public void setCancelBtn(CharSequence text, View.OnClickListener mOnCancelClickListener) {
        if (mCancelBtn != null) {
            mCancelBtn.setText(text);
        }
        setOnCancelClickListener(mOnCancelClickListener);
    }

    @Override
    public void setOkBtnStyleType(int type) {
        // Only 2 changes the look, to a blue bold label; any other value leaves the current style
        // as it is.
        if (mOkBtn != null && type == 2) {
            mOkBtn.setTextColor(Color.parseColor("#467df7"));
            mOkBtn.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }
}
