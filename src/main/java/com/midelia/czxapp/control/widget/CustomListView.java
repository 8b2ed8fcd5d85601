/*
 * Adds both gestures on top of ListView's own touch and scroll handling, reporting them through
 * OnRefreshListener. The busy flag, set by a refresh or a load, holds back scroll-started loads
 * until the owner calls onRefreshComplete. setEnables switches each feature on or off.
 */
package com.midelia.czxapp.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (drag down from the top) and load-more (the footer, or scrolling
 * to the end). The footer follows the items, so item positions stay adapter positions.
 */
public class CustomListView extends ListView {

    public interface OnRefreshListener {
        void onRefreshing();

        void onLoading();
    }

    /**
     * In pixels, compared with the vertical drag between the down and up events.
     */
    private static final int PULL_DISTANCE = 120;
    private OnRefreshListener mOnRefreshListener;
    private boolean refreshEnable = false;
    private boolean loadEnable = false;
    private boolean busy = false;
    /**
     * The y of a touch that began at the top, or -1 when the current touch cannot start a refresh.
     */
    private float downY = -1;
    private final TextView footer;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText("加载更多");
        footer.setPadding(0, 30, 0, 30);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always asks again; busy only holds back the loads that scrolling starts.
                busy = false;
                load();
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so with 20 items the count is 21, and the load
                // starts once position 20, the footer, is visible.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
                    load();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setEnables(boolean refresh, boolean loadMore) {
        refreshEnable = refresh;
        // Only a change adds or removes the footer, so repeated calls never add it twice.
        if (loadMore && !loadEnable) {
            addFooterView(footer, null, false);
        } else if (!loadMore && loadEnable) {
            removeFooterView(footer);
        }
        loadEnable = loadMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Call after a refresh or a load finishes, since both leave busy set.
     */
    public void onRefreshComplete() {
        busy = false;
        footer.setText("加载更多");
    }

    private void load() {
        if (loadEnable && !busy && mOnRefreshListener != null) {
            // Set before the callback, so any load that the callback triggers in turn is ignored.
            busy = true;
            footer.setText("加载中...");
            mOnRefreshListener.onLoading();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At the top means that the first item is showing with its top not scrolled above
                // the list, or that the list is empty.
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                downY = atTop ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // For example, down at y 50 and up at y 200 is a 150-pixel drag, over 120, so the
                // refresh runs; the moves in between are not checked.
                if (refreshEnable && downY >= 0 && ev.getY() - downY > PULL_DISTANCE && mOnRefreshListener != null) {
                    busy = true;
                    mOnRefreshListener.onRefreshing();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
