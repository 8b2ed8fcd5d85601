/*
 * Shows a bottom sheet built on one AlertDialog: each show() inflates pic_menu_view afresh and
 * puts it in the dialog's window. A tap on either source closes the sheet before reporting the
 * source's number to OnSelectListener; Cancel only closes it, with no callback.
 */
package com.midelia.czxapp.control.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.midelia.czxapp.R;

/**
 * Bottom menu of the photo sources: 0 the gallery, 1 the camera.
 */
public class PicMenu {

    private View view;
    private Context context;
    private AlertDialog dlg = null;
    private OnSelectListener OnSelectListener = null;

    public PicMenu(View view, Context context) {
        this.view = view;
        this.context = context;
        // Created once; each show() reuses this dialog with new content.
        dlg = new AlertDialog.Builder(context).create();
    }

    public void setOnSelectListener(PicMenu.OnSelectListener _OnSelectListener) {
        this.OnSelectListener = _OnSelectListener;
    }

    public void show() {
        View mInflate = LayoutInflater.from(this.context).inflate(R.layout.pic_menu_view, null);
        select(mInflate.findViewById(R.id.tv_pic_gallery), 0);
        select(mInflate.findViewById(R.id.tv_pic_camera), 1);
        mInflate.findViewById(R.id.tv_pic_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        // The window is set up after show(), because the AlertDialog builds its own content when
        // it is first shown and would otherwise replace this view.
        Window localWindow = dlg.getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setWindowAnimations(R.style.dialog_bottom_to_top_style);
        localWindow.setContentView(mInflate);
        localWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the layout's own drawing visible.
        localWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void select(View item, final int postion) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the sheet is already gone when the listener
                // acts on the choice.
                dlg.dismiss();
                if (OnSelectListener != null) {
                    OnSelectListener.OnSelected(postion);
                }
            }
        });
    }

    public interface OnSelectListener {
        void OnSelected(int Postion);
    }
}
