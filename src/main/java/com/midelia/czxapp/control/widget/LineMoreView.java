/*
 * Shows a full-screen dialog, anchored to the bottom, that lists stations with their lines and
 * reports the station and line the user picks. The dialog object is made once in the constructor;
 * each show inflates a new layout, shows the dialog, then sets the window's content and builds a
 * new adapter over the current stationList. A pick is passed to the OnSelectListener and closes
 * the dialog; with no listener set, a pick does nothing and the dialog stays open.
 */
package com.midelia.czxapp.control.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.midelia.czxapp.R;
import com.midelia.czxapp.control.Adapter.LineMoreListViewAdapter;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.Station;

import java.util.ArrayList;
import java.util.List;

public class LineMoreView {
    private Context context;
    private AlertDialog dlg = null;
    private int width;

    private CustomListView line_more_list_view;
    private LineMoreListViewAdapter _LineMoreListViewAdapter = null;

    private List<Station> stationList = new ArrayList<Station>();

    private OnSelectListener OnSelectListener = null;

    public LineMoreView(int width, List<Station> stationList, Context context) {
        this.width = width;
        this.context = context;
        this.stationList = stationList;
        this.dlg = new AlertDialog.Builder(context).create();
    }

    public interface OnSelectListener {
        void OnSelected(Station Selected_Station, Line Selected_Line);
    }

    /**
     * Needs createView to have run, since it uses the list view found there; it swaps in a new
     * adapter instead of updating the old one.
     */
    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
        _LineMoreListViewAdapter = new LineMoreListViewAdapter(context, width, stationList, line_more_list_view);
        line_more_list_view.setAdapter(_LineMoreListViewAdapter);
    }

    public void setOnSelectListener(OnSelectListener OnSelectListener) {
        this.OnSelectListener = OnSelectListener;
    }

    public void createView() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.line_more_select_view,null);
        // 获取自定义Dialog布局中的控件
        LinearLayout ll_cancel = view.findViewById(R.id.ll_cancel);
        line_more_list_view = view.findViewById(R.id.line_more_list_view);
        line_more_list_view.setEnables(false, false);
        // Content is set after show so it replaces the layout AlertDialog installs while showing.
        dlg.show();

        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_to_top_style);
        window.setContentView(view);

        // Clearing this flag lets views inside the dialog bring up the soft keyboard.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With a transparent background only the inflated layout draws across the full-screen
        // window.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // A new adapter is built on each show, so the list reflects whatever stationList holds at
        // that moment.
        _LineMoreListViewAdapter = new LineMoreListViewAdapter(context, width, stationList, line_more_list_view);
        line_more_list_view.setAdapter(_LineMoreListViewAdapter);
        _LineMoreListViewAdapter.setOnSelectListener(new LineMoreListViewAdapter.OnSelectListener() {
            @Override
            public void OnSelected(Station Selected_Station, Line Selected_Line) {
                // The dialog closes only when a listener took the pick.
                if(OnSelectListener!=null){
                    OnSelectListener.OnSelected(Selected_Station,Selected_Line);
                    dlg.dismiss();
                }
            }
        });
    }

    public void show() {
        createView();
    }
}
