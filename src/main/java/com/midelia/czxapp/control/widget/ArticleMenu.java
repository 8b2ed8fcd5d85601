/*
 * Shows a dialog at the bottom of the screen with one toggle entry per ArticleType in Typelists,
 * and reports the chosen types to a listener. The constructor copies the initial choice into its
 * own list, so toggles never change the caller's list; Typelists itself is kept by reference and
 * read on each show(). createView inflates the menu layout and empties its grid. It then adds a
 * TextView per type, coloured by whether that type is chosen, and wires ll_submit to dismiss the
 * dialog and pass the list to OnSelectListener.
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
import com.midelia.czxapp.entities.article.ArticleType;

import java.util.ArrayList;
import java.util.List;

public class ArticleMenu {

    private View view;
    private Context context;
    private AlertDialog dlg = null;
    /**
     * Chosen types, compared through ArticleType.equals by indexOf.
     */
    private List<ArticleType> selectItem = new ArrayList<>();
    private List<ArticleType> Typelists = new ArrayList<>();
    private int width = 0;

    private OnSelectListener OnSelectListener = null;

    private LinearLayout ll_submit;

    public ArticleMenu(View view, Context context, int width, List<ArticleType> selectItem,List<ArticleType> _Typelists) {
        this.view=view;
        this.width=width;
        this.context=context;
        // selectItem must not be null, since iterating a null list throws NullPointerException.
        for (ArticleType item:selectItem){
            this.selectItem.add(item);
        }
        this.Typelists =_Typelists;
        dlg=new AlertDialog.Builder(context).create();
    }

    public void setOnSelectListener(OnSelectListener _OnSelectListener)
    {
        this.OnSelectListener=_OnSelectListener;
    }

    public void createView(){
        final View mInflate=LayoutInflater.from(this.context).inflate(R.layout.affair_menu_view,null);
        ll_submit=(LinearLayout)mInflate.findViewById(R.id.ll_submit);
        GridLayout gl_serach_item=(GridLayout)mInflate.findViewById(R.id.gl_serach_item);
        int screenwidth = DisplayUtils.px2dip(this.context,width);
        // Cells are wider than in AffairMenu: with a converted width of 360, (360 - 20) / 80 gives
        // 4 columns, and each cell is 340 / 4 - 10 = 75 dip wide with a 10 dip left margin.
        int countsize = (screenwidth - 20)/80;
        gl_serach_item.setColumnCount(countsize);
        // Removes the layout's predefined children, so only the entries built from Typelists
        // appear.
        gl_serach_item.removeAllViews();
        for (ArticleType item : Typelists) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = DisplayUtils.dip2px(this.context, (screenwidth - 20) / gl_serach_item.getColumnCount() - 10);
            layoutParams.leftMargin = DisplayUtils.dip2px(this.context, 10);
            LinearLayout itemLayout = new LinearLayout(this.context);
            // Padding values here are pixels, while setTextSize(14) uses sp.
            itemLayout.setPadding(5, 5, 5, 5);
            TextView itemView = new TextView(this.context);
            // The tag carries the ArticleType, so the click handler can find it in selectItem and
            // toggle it.
            itemView.setTag(item);
            if (selectItem.indexOf(itemView.getTag()) > -1) {
                itemView.setTextColor(Color.parseColor("#ffffff"));
                itemView.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
            } else {
                itemView.setTextColor(Color.parseColor("#467df7"));
                itemView.setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
            }
            itemView.setText(item.TypeName);
            itemView.setPadding(0, 20, 0, 20);
            itemView.setTextSize(14);
            itemView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemLayout.addView(itemView, lp1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf gives the position of the first equal entry, and removing by that
                    // index drops exactly one entry. A type not found is appended, so the list
                    // keeps the order of the taps.
                    int index = selectItem.indexOf(v.getTag());
                    if (index>-1) {
                        ((TextView) v).setTextColor(Color.parseColor("#467df7"));
                        ((TextView) v).setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_normal));
                        selectItem.remove(index);
                    } else {
                        ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView) v).setBackground(context.getResources().getDrawable(R.drawable.menu_item_bg_active));
                        selectItem.add((ArticleType)v.getTag());
                    }
                }
            });
            gl_serach_item.addView(itemLayout,layoutParams);
        }
        // Hands over the menu's own list, which lives as long as this ArticleMenu, so a later
        // show() starts from the last toggled state.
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
        // Same window setup as AffairMenu: show first, then replace the content and pin the
        // full-width menu to the bottom on a transparent background.
        dlg.show();
        Window localWindow=dlg.getWindow();
        // 为确认框设置内容,Style布局
        localWindow.setGravity(Gravity.BOTTOM);   //该语句设置了对话框显示的位置为底部居中。
        localWindow.setWindowAnimations(R.style.dialog_bottom_to_top_style);
        localWindow.setContentView(mInflate);
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.WRAP_CONTENT);
        localWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void show()
    {
        createView();
    }

    public void hidden()
    {
        dlg.dismiss();
    }

    public interface OnSelectListener {
        void OnSelected(List<ArticleType> selectItem);
    }

}
