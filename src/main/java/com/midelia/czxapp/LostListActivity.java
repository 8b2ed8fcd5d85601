/*
 * Shows a paged list of lost items under a row of category labels. onCreate measures the screen
 * width, opens a wait dialog, requests the categories and page 1, and wires the list's refresh and
 * load-more callbacks to getData. Every getData success replaces _LostList, whose paging fields
 * decide the next load-more; page 1 builds a new adapter over the returned list, while later pages
 * append to Alllists and notify the adapter. Tapping a row stores that item in KXUtil.SelectedLost
 * and opens LostViewActivity.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.lostfind.LostFindApi;
import com.midelia.czxapp.control.Adapter.LostListViewAdapter;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.control.widget.AffairMenu;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.midelia.czxapp.entities.lostfind.Lost;
import com.midelia.czxapp.entities.lostfind.LostFindType;
import com.midelia.czxapp.entities.lostfind.LostList;

import java.util.ArrayList;
import java.util.List;

public class LostListActivity extends Activity {
    private LinearLayout ll_Left_Box;
    private LinearLayout ll_Right_box;
    private LinearLayout ll_type;
    private CustomListView lostListView;
    private Context context;
    /**
     * Rows behind mAdapter: a page-1 reply swaps in the reply's own list and builds a new adapter
     * over it, later pages append to that list.
     */
    private List<Lost> Alllists = new ArrayList<Lost>();
    private AffairMenu _AffairMenu;
    private View view;
    private ICommonDialog waitdialog;
    private LostListViewAdapter mAdapter;
    /**
     * Paging data of the latest successful reply, which onLoading reads to decide whether another
     * page can be requested.
     */
    private LostList _LostList = new LostList();
    /**
     * Screen width in pixels, measured once in onCreate and passed to every adapter built in
     * getData.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        width = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_list);
        context = this;
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_Right_box = (LinearLayout) findViewById(R.id.ll_Right_box);
        lostListView = (CustomListView) findViewById(R.id.lostListView);
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        // Shown once here; the first successful getData dismisses it and sets the field to null,
        // so later loads neither show nor dismiss it.
        waitdialog = CommonDialogFactory.createDialogByType(context, 301);
        waitdialog.setTitleText("查询中,请稍后...");
        waitdialog.setCanceledOnTouchOutside(false);
        waitdialog.show();
        bindType();
        getData(1);
        view = findViewById(android.R.id.content);
        ll_Right_box.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        ll_Left_Box.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lostListView.setEnables(true, true);
        lostListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped item reaches LostViewActivity through the static KXUtil.SelectedLost
                // field, not through the Intent.
                KXUtil.SelectedLost = mAdapter.getItem(position);
                Intent intent = new Intent(context, LostViewActivity.class);
                startActivity(intent);
            }
        });
        lostListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefreshing() {
                // Pull-to-refresh asks for page 1 again, which rebuilds the adapter and drops rows
                // from later pages.
                getData(1);
            }

            @Override
            public void onLoading() {
                // More pages exist while total_record exceeds the rows already covered: with 25
                // records, 10 per page and cur_page 2, 25 > 20 so page 3 is requested; at cur_page
                // 3, 25 > 30 fails and the loading state is simply completed.
                if (_LostList.total_record > _LostList.cur_page * _LostList.per_page_num) {
                    getData(_LostList.cur_page + 1);
                } else {
                    lostListView.onRefreshComplete();
                }

            }
        });
    }

    private void bindType() {
        LostFindApi _LostFindApi = new LostFindApi();
        _LostFindApi.getLostFindTypeList(new KXListener.OnListener() {

            @Override
            public void OnSuccess(Object response) {
                WxBaseResponse<List<LostFindType>> _BaseResponse = (WxBaseResponse<List<LostFindType>>) response;
                // Cleared first so a repeated call does not duplicate labels; the first label,
                // "全部" (all), gets an empty tag while each category label gets its LostFindType as
                // tag.
                ll_type.removeAllViews();
                TextView _tv = new TextView(context);
                _tv.setTag("");
                _tv.setText("全部");
                _tv.setTextColor(Color.parseColor("#ffffff"));
                _tv.setTextSize(14);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // The bottom margin is converted from 10 dp, while the 25/5 padding is in raw
                // pixels.
                lp1.bottomMargin = DisplayUtils.dip2px(context, 10);
                _tv.setPadding(25, 5, 25, 5);
                ll_type.addView(_tv, lp1);
                // Category labels differ from the first label only in the blue background, the
                // text from cate_name and the object tag.
                for (LostFindType _LostFindType : _BaseResponse.data) {
                    TextView _tv1 = new TextView(context);
                    _tv1.setTag(_LostFindType);
                    _tv1.setText(_LostFindType.cate_name);
                    _tv1.setTextColor(Color.parseColor("#ffffff"));
                    _tv1.setBackgroundColor(Color.parseColor("#467df7"));
                    _tv1.setTextSize(14);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.bottomMargin = DisplayUtils.dip2px(context, 10);
                    _tv1.setPadding(25, 5, 25, 5);
                    ll_type.addView(_tv1, lp);
                }

            }

            @Override
            public void OnError(String message) {
            }
        });
    }

    private void MenuShow() {
    }

    private void getData(int cur_page) {
        LostFindApi _LostFindApi = new LostFindApi();
        // Only the page number changes between calls; the other filter arguments are the same
        // every time.
        _LostFindApi.getLostList(cur_page, null, "",
                "", new KXListener.OnListener() {

                    @Override
                    public void OnSuccess(Object response) {
                        // Unchecked cast to the expected reply type; _LostList is overwritten
                        // before anything else so onLoading sees this reply's paging values.
                        WxBaseResponse<LostList> _BaseResponse = (WxBaseResponse<LostList>) response;
                        _LostList = _BaseResponse.data;
                        if (waitdialog != null) {
                            waitdialog.dismiss();
                            waitdialog = null;
                        }

                        // Branches on the page number the reply reports, not on the cur_page
                        // argument that was requested.
                        if (_LostList.cur_page == 1) {
                            Alllists = _BaseResponse.data.list;
                            mAdapter = new LostListViewAdapter(context, width, Alllists, lostListView);
                            lostListView.setAdapter(mAdapter);
                            lostListView.onRefreshComplete();
                        } else {
                            // Later pages add their rows to the list the current adapter was built
                            // over, then notify it to redraw.
                            Alllists.addAll(_BaseResponse.data.list);
                            mAdapter.notifyDataSetChanged();
                            lostListView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void OnError(String message) {
                        // the wait dialog is cleared after the first successful load
                        if (waitdialog != null) {
                            waitdialog.dismiss();
                        }
                        // The list's refresh or loading state is completed on failure too, and the
                        // server message is then shown in a dialog.
                        lostListView.onRefreshComplete();
                        final ICommonDialog dialog = CommonDialogFactory
                                .createDialogByType(
                                        context,
                                        101);
                        dialog.setTitleText("操作提示");
                        dialog.setContentText(message);
                        dialog.setOkBtn("确定", new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                });

    }
}
