/*
 * Shows a dialog at the bottom of the screen where the user picks any of five fixed organisations,
 * or the tv_ALL entry that clears them, and reports the picked names to a listener. Each show()
 * runs createView. It inflates a fresh layout, sizes the grid cells from the stored width, colours
 * the entries from the current selectItem and wires the click handlers. It then puts the layout
 * into the one dialog built by the constructor. The handlers and the ll_submit button share
 * selectItem: toggles add or remove organisation names, tv_ALL replaces the list with an empty
 * one, and ll_submit dismisses the dialog and hands the list to OnSelectListener.
 */
package com.midelia.czxapp.control.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AffairMenu {

    private View view;
    private Context context;
    private AlertDialog dlg = null;
    /**
     * Names of the chosen organisations, matched as exact strings by contains and remove; after
     * any toggle an empty list means tv_ALL is the highlighted entry.
     */
    private List<String> selectItem = new ArrayList<String>();
    private int width = 0;

    /**
     * Null until setOnSelectListener is called; ll_submit then only dismisses the dialog.
     */
    private OnSelectListener OnSelectListener = null;

    private LinearLayout ll_submit;
    /**
     * tv_ALL clears the choice, and each of the other five maps to one organisation name in the
     * click handlers below.
     */
    private TextView tv_ALL,tv_GK,tv_GL,tv_HD,tv_YG,tv_HS;

    /**
     * selectItem is kept by reference and each toggle changes it, so the caller hands a copy and
     * takes the choice only from 确定. The dialog is created once here and reused by every show().
     */
    public AffairMenu(View view, Context context, int width, List<String> selectItem) {
        this.view=view;
        this.width=width;
        this.context=context;
        this.selectItem=selectItem;
        dlg=new AlertDialog.Builder(context).create();
    }

    /**
     * The submit handler reads this field at click time, so it may be set before or after show()
     * and the latest listener wins.
     */
    public void setOnSelectListener(AffairMenu.OnSelectListener _OnSelectListener)
    {
        this.OnSelectListener=_OnSelectListener;
    }

    /**
     * Rebuilds the whole menu on every call: the view is inflated anew, so the colours shown
     * always come from selectItem and not from an earlier dialog.
     */
    public void createView(){
        final View mInflate=LayoutInflater.from(this.context).inflate(R.layout.affair_menu_view,null);
        ll_submit=(LinearLayout)mInflate.findViewById(R.id.ll_submit);
        GridLayout gl_serach_item=(GridLayout)mInflate.findViewById(R.id.gl_serach_item);
        // The field keeps pixels, so each show() converts the same width; the column maths below
        // works in the converted unit.
        int screenwidth = DisplayUtils.px2dip(this.context,width);
        // With a converted width of 360, (360 - 20) / 60 gives 5 columns. The loop then makes each
        // child 340 / 5 - 10 = 58 dip wide with a 10 dip left margin, so five cells fill the 340
        // dip left after the 20 dip allowance.
        int countsize = (screenwidth - 20)/60;
        gl_serach_item.setColumnCount(countsize);
        // Only sizes the children already declared in the layout. Fresh LayoutParams carry no row
        // or column spec, so GridLayout places the children in order.
        for(int i =0;i<gl_serach_item.getChildCount();i++) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = DisplayUtils.dip2px(this.context, (screenwidth - 20) / gl_serach_item.getColumnCount() - 10);
            layoutParams.leftMargin = DisplayUtils.dip2px(this.context, 10);
            gl_serach_item.getChildAt(i).setLayoutParams(layoutParams);
        }

        tv_ALL = (TextView)mInflate.findViewById(R.id.tv_ALL);
        tv_GK = (TextView)mInflate.findViewById(R.id.tv_GK);
        tv_GL = (TextView)mInflate.findViewById(R.id.tv_GL);
        tv_HD = (TextView)mInflate.findViewById(R.id.tv_HD);
        tv_YG = (TextView)mInflate.findViewById(R.id.tv_YG);
        tv_HS = (TextView)mInflate.findViewById(R.id.tv_HS);

        // A non-empty choice unhighlights tv_ALL and highlights each matching entry; with an empty
        // list every entry keeps the look the layout gives it.
        if(selectItem.size()>0) {
            tv_ALL.setTextColor(Color.parseColor("#467df7"));
            tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
            // Names must equal these literals exactly, the same ones the toggle handlers add and
            // remove.
            if(selectItem.contains("常州市交通运输局港口管理处")) {
                tv_GK.setTextColor(Color.parseColor("#ffffff"));
                tv_GK.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
            }
            if(selectItem.contains("常州市公路管理处")) {
                tv_GL.setTextColor(Color.parseColor("#ffffff"));
                tv_GL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));

            }
            if(selectItem.contains("常州市航道管理处")) {
                tv_HD.setTextColor(Color.parseColor("#ffffff"));
                tv_HD.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));

            }
            if(selectItem.contains("常州市运输管理处")) {
                tv_YG.setTextColor(Color.parseColor("#ffffff"));
                tv_YG.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));

            }
            if(selectItem.contains("常州市地方海事局")) {
                tv_HS.setTextColor(Color.parseColor("#ffffff"));
                tv_HS.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));

            }
        }
        // Dismisses first and then passes the live list, not a copy, so the listener sees whatever
        // the toggles left in it.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (OnSelectListener!=null)
                {
                    OnSelectListener.OnSelected(selectItem);
                }
            }
        });
        // Resets every organisation entry to the normal look and highlights tv_ALL.
        tv_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_ALL.setTextColor(Color.parseColor("#ffffff"));
                tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                tv_GK.setTextColor(Color.parseColor("#467df7"));
                tv_GK.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                tv_GL.setTextColor(Color.parseColor("#467df7"));
                tv_GL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                tv_HD.setTextColor(Color.parseColor("#467df7"));
                tv_HD.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                tv_YG.setTextColor(Color.parseColor("#467df7"));
                tv_YG.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                tv_HS.setTextColor(Color.parseColor("#467df7"));
                tv_HS.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                // A new list is assigned instead of clearing the old one, so the list the
                // constructor received keeps its earlier entries while later toggles and ll_submit
                // use the new one.
                selectItem = new ArrayList<String>();
            }
        });
        // Each organisation handler toggles one name: if it is present it is removed and
        // unhighlighted, otherwise it is added and highlighted. tv_ALL is then highlighted only if
        // the list is now empty; for example, turning off the single chosen entry leaves size 0
        // and lights tv_ALL again.
        tv_GK.setOnClickListener(new View.OnClickListener() {
                 @Override
             public void onClick(View v) {
                     if(selectItem.contains("常州市交通运输局港口管理处")) {
                         tv_GK.setTextColor(Color.parseColor("#467df7"));
                         tv_GK.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                         selectItem.remove("常州市交通运输局港口管理处");
                     } else{
                         tv_GK.setTextColor(Color.parseColor("#ffffff"));
                         tv_GK.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                         selectItem.add("常州市交通运输局港口管理处");
                     }
                     if(selectItem.size()>0) {
                         tv_ALL.setTextColor(Color.parseColor("#467df7"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                     } else {
                         tv_ALL.setTextColor(Color.parseColor("#ffffff"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                     }
                 }
        });
        // Same toggle pattern as tv_GK with its own name; the literal must match the one used when
        // the menu is first coloured.
        tv_GL.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (selectItem.contains("常州市公路管理处")) {
                         tv_GL.setTextColor(Color.parseColor("#467df7"));
                         tv_GL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                         selectItem.remove("常州市公路管理处");
                     } else {
                         tv_GL.setTextColor(Color.parseColor("#ffffff"));
                         tv_GL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                         selectItem.add("常州市公路管理处");
                     }
                     if(selectItem.size()>0) {
                         tv_ALL.setTextColor(Color.parseColor("#467df7"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                     } else {
                         tv_ALL.setTextColor(Color.parseColor("#ffffff"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                     }
                 }
        });
        tv_HD.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (selectItem.contains("常州市航道管理处")) {
                         tv_HD.setTextColor(Color.parseColor("#467df7"));
                         tv_HD.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                         selectItem.remove("常州市航道管理处");
                     } else {
                         tv_HD.setTextColor(Color.parseColor("#ffffff"));
                         tv_HD.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                         selectItem.add("常州市航道管理处");
                     }
                     if(selectItem.size()>0) {
                         tv_ALL.setTextColor(Color.parseColor("#467df7"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                     } else {
                         tv_ALL.setTextColor(Color.parseColor("#ffffff"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                     }
                 }
        });
        tv_YG.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (selectItem.contains("常州市运输管理处")) {
                         tv_YG.setTextColor(Color.parseColor("#467df7"));
                         tv_YG.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                         selectItem.remove("常州市运输管理处");
                     } else {
                         tv_YG.setTextColor(Color.parseColor("#ffffff"));
                         tv_YG.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                         selectItem.add("常州市运输管理处");
                     }
                     if(selectItem.size()>0) {
                         tv_ALL.setTextColor(Color.parseColor("#467df7"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                     } else {
                         tv_ALL.setTextColor(Color.parseColor("#ffffff"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                     }
                 }
        });
        tv_HS.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (selectItem.contains("常州市地方海事局")) {
                         tv_HS.setTextColor(Color.parseColor("#467df7"));
                         tv_HS.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                         selectItem.remove("常州市地方海事局");
                     } else {
                         tv_HS.setTextColor(Color.parseColor("#ffffff"));
                         tv_HS.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                         selectItem.add("常州市地方海事局");
                     }
                     if(selectItem.size()>0) {
                         tv_ALL.setTextColor(Color.parseColor("#467df7"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                     } else {
                         tv_ALL.setTextColor(Color.parseColor("#ffffff"));
                         tv_ALL.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                     }
                 }
        });
        // show() comes first so the AlertDialog has set up its window; the setContentView below
        // then replaces the dialog's default content with the inflated menu.
        dlg.show();
        Window localWindow=dlg.getWindow();
        // 为确认框设置内容,Style布局
        localWindow.setGravity(Gravity.BOTTOM);   //该语句设置了对话框显示的位置为底部居中。
        localWindow.setWindowAnimations(R.style.dialog_bottom_to_top_style);
        localWindow.setContentView(mInflate);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the soft keyboard the way a
        // normal focusable window does.
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Gravity is set again after setContentView. With MATCH_PARENT width and WRAP_CONTENT
        // height, the menu spans the screen along the bottom edge.
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own drawables show in place of the
        // dialog frame.
        localWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Each call re-inflates through createView, so handlers and colours are rebuilt from the
     * current selectItem.
     */
    public void show()
    {
        createView();
    }

    /**
     * Dismisses without calling the listener; the same dialog object is reused by a later show().
     */
    public void hidden()
    {
        dlg.dismiss();
    }

    /**
     * Called from ll_submit with the list the menu holds at that moment.
     */
    public interface OnSelectListener {
        void OnSelected(List<String> selectItem);
    }
}
