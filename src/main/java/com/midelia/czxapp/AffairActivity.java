/*
 * Lists licensing affairs from AffairApi, filtered by the typed title and the departments picked
 * in AffairMenu, and shows one affair's details in place of the list when it is tapped. getData is
 * the single loading path: it runs on create, on the search button and after each menu selection,
 * and it reads the current title text and departs each time. The loaded affairs list is shared by
 * the list adapter and the click handler, so a clicked row's position is an index into affairs.
 * The detail view and the list replace each other, and the back key leaves the detail view for the
 * list before it leaves the activity.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.CzJtLicensing.AffairApi;
import com.midelia.czxapp.control.widget.AffairMenu;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.CzJtLicensing.Affair;
import com.midelia.czxapp.entities.CzJtLicensing.AffairAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 办事指南: the licensing affairs by title and department, in their Order; a tap shows one.
 */
public class AffairActivity extends Activity {

    private EditText txt_title;
    private ListView affairListView;
    private ScrollView sv_detail;
    private TextView tv_detail, tv_tip;
    /**
     * Replaced as a whole by each successful load; clicked positions index into it, so it must
     * stay in the same order as the adapter's rows.
     */
    private List<Affair> affairs = new ArrayList<Affair>();
    /**
     * Department names picked in the menu, sent joined with commas, e.g. [A, B] becomes "A,B".
     */
    private List<String> departs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affair);
        txt_title = (EditText) findViewById(R.id.txt_title);
        affairListView = (ListView) findViewById(R.id.affairListView);
        sv_detail = (ScrollView) findViewById(R.id.sv_detail);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // Detail starts hidden so the list shows first.
        sv_detail.setVisibility(View.GONE);

        findViewById(R.id.ll_Left_Box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        findViewById(R.id.ll_Right_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                // The menu gets a copy, so changes made inside the menu do not touch departs;
                // departs is replaced only when OnSelected fires.
                AffairMenu menu = new AffairMenu(v, AffairActivity.this, outMetrics.widthPixels, new ArrayList<String>(departs));
                menu.setOnSelectListener(new AffairMenu.OnSelectListener() {
                    @Override
                    public void OnSelected(List<String> selectItem) {
                        // The menu's selection becomes the filter, then the list reloads with it.
                        departs = selectItem;
                        getData();
                    }
                });
                menu.show();
            }
        });
        affairListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The affair is kept in the shared KXUtil field as well as shown here.
                KXUtil.SelectedAffair = affairs.get(position);
                showDetail(KXUtil.SelectedAffair);
            }
        });
        getData();
    }

    private void getData() {
        tv_tip.setText("加载中...");
        // The title is trimmed and the departments joined with commas; the tip shows the loading
        // text until a callback replaces it.
        new AffairApi().GetList(txt_title.getText().toString().trim(), -1, TextUtils.join(",", departs), new KXListener.OnListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void OnSuccess(Object obj) {
                // The response value replaces affairs; the cast assumes the API answers with a
                // list of Affair.
                affairs = ((BaseResponse<List<Affair>>) obj).value;
                Collections.sort(affairs, new Comparator<Affair>() {
                    @Override
                    public int compare(Affair a, Affair b) {
                        // Sorts ascending by Order: an affair with Order 1 comes before one with
                        // Order 3, since 1 - 3 is negative.
                        return a.Order - b.Order;
                    }
                });
                List<String> names = new ArrayList<String>();
                for (Affair a : affairs) {
                    // One row per affair, name above department, so row index equals affair index.
                    names.add(a.AffairName + "\n" + a.DepartName);
                }
                // The tip is cleared when there are results, or says there are none.
                tv_tip.setText(affairs.isEmpty() ? "暂无相关事项" : "");
                affairListView.setAdapter(new ArrayAdapter<String>(AffairActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void OnError(String message) {
                // On failure the previous list stays and only the tip shows the message.
                tv_tip.setText(message);
            }
        });
    }

    private void showDetail(Affair a) {
        StringBuilder attachments = new StringBuilder();
        // Each attachment's form name goes on its own line under the 附件 label.
        for (AffairAttachment att : a.Attachment) {
            attachments.append("\n").append(att.FormName);
        }
        // Fields are joined as they stand; by Java string concatenation a null field shows as the
        // text null.
        tv_detail.setText(a.AffairName + "\n\n事项编码：" + a.AffairCode + "\n受理条件：" + a.AcceptCondition + "\n办理时限：" + a.TimeLimit
                + "\n承诺办结：" + a.PromiseDays + "个工作日\n现场地址：" + a.Address + "\n办公时间：" + a.HandingTime
                + "\n咨询电话：" + a.TelConsult + "\n法律依据：" + a.Legalbasis + "\n办理程序：" + a.ManageProcess
                + "\n申请材料：" + a.MaterialForm + "\n附件：" + attachments);
        // List and detail swap visibility, so only one of them shows at a time.
        sv_detail.setVisibility(View.VISIBLE);
        affairListView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the detail view only returns to the list; returning true consumes the key so
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && sv_detail.getVisibility() == View.VISIBLE) {
            sv_detail.setVisibility(View.GONE);
            affairListView.setVisibility(View.VISIBLE);
            return true;
        }
        // Other keys, and back while the list shows, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
