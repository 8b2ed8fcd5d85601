/*
 * Shows menu_view as a full-screen dialog anchored to the top and keeps a flag saying whether it
 * was opened through this object.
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
import com.midelia.czxapp.control.Adapter.PoiSearchListViewAdapter;

public class MenuView {

    private Context context;
    private AlertDialog dlg = null;

    private PoiSearchListViewAdapter adapter = null;

    private boolean Visibility = false;
    private View view;

    public MenuView(View view, Context context) {
        this.view = view;
        this.context = context;
        this.dlg = new AlertDialog.Builder(context).create();
    }

    /**
     * Reports the flag set by show and cleared by dismiss; it is not read from the dialog's own
     * state.
     */
    public boolean getVisibility() {
        return Visibility;
    }

    public void show() {
        // A new menu_view is inflated on every show, while the same dialog object is reused.
        View menuView = LayoutInflater.from(context).inflate(R.layout.menu_view, null);
        dlg.show();

        Window window = dlg.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.menu_bottom_to_top_style);
        window.setContentView(menuView);

        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Visibility = true;
    }

    public void dismiss() {
        Visibility = false;
        dlg.dismiss();
    }
}
