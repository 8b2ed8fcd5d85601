/*
 * Lets callers fill and show a dialog without knowing its layout; DialogBase ignores setters for
 * views that its subclass's layout lacks.
 */
package com.midelia.czxapp.control.dialog;

import android.view.View;

/**
 * 通用对话框接口，由CommonDialogFactory按类型创建
 */
public interface ICommonDialog {
    void setTitleText(CharSequence text);

    void setContentText(CharSequence text);

    void setOkBtn(CharSequence text, View.OnClickListener mOnOkClickListener);

    /**
     * resid names a string resource, resolved with the dialog's context.
     */
    void setCancelBtn(int resid, View.OnClickListener mOnCancelClickListener);

    void setCancelBtn(CharSequence text, View.OnClickListener mOnCancelClickListener);

    /**
     * 2 marks the OK button as the one to press.
     */
    void setOkBtnStyleType(int type);

    void setCancelable(boolean flag);

    void setCanceledOnTouchOutside(boolean cancel);

    void show();

    void dismiss();
}
