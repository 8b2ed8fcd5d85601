/*
 * Lets the user view and set two saved places, stored in table poiadrress of the local SQLite
 * database czxapp.db, where Type 1 is home and Type 2 is work. On creation every row is read into
 * a CustomPoiItem whose title fills the matching TextView. Tapping a box opens a PoiSearchView.
 * The chosen place replaces the label and field and is written back by deleting that type's rows
 * and inserting one new row. Each database use opens its own connection, creates the table if
 * needed and closes it.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.midelia.czxapp.control.widget.CustomPoiItem;
import com.midelia.czxapp.control.widget.PoiSearchView;

import java.util.Date;

public class MyAddressActivity extends Activity {

    private Context context;
    private View view;
    private TextView tv_home_Address, tv_work_Address;
    private LinearLayout ll_Left_Box, ll_Right_box, ll_home_box, ll_work_box;
    private CustomPoiItem homePoiItem, workPoiItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        context = this;
        view = findViewById(android.R.id.content);
        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_Right_box = (LinearLayout) findViewById(R.id.ll_Right_box);
        tv_home_Address = (TextView) findViewById(R.id.tv_home_Address);
        tv_work_Address = (TextView) findViewById(R.id.tv_work_Address);
        ll_home_box = (LinearLayout) findViewById(R.id.ll_home_box);
        ll_work_box = (LinearLayout) findViewById(R.id.ll_work_box);
        SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db", Context.MODE_PRIVATE, null);
        // The table is created here and again before each write, so whichever runs first on a
        // fresh install finds it present.
        db.execSQL("create table if not exists poiadrress (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,Type  INT,Latitude DOUBLE,Longitude DOUBLE,inserTime DATETIME)");
        // Rows come newest first, and each matching row overwrites the field and label. If a type
        // had several rows, the oldest (read last) would be shown; the delete-then-insert on save
        // keeps one row per type.
        Cursor c = db.rawQuery("SELECT * FROM poiadrress order by inserTime desc ", null);
        while (c.moveToNext()) {
            int Type = c.getInt(c.getColumnIndex("Type"));
            double Latitude = c.getDouble(c.getColumnIndex("Latitude"));
            double Longitude = c.getDouble(c.getColumnIndex("Longitude"));
            LatLonPoint point = new LatLonPoint(Latitude, Longitude);
            if (Type == 1) {
                homePoiItem = new CustomPoiItem(c.getString(c.getColumnIndex("Id")), point, c.getString(c.getColumnIndex("Title")), c.getString(c.getColumnIndex("Snippet")));
                tv_home_Address.setText(homePoiItem.getTitle());
            }
            if (Type == 2) {
                workPoiItem = new CustomPoiItem(c.getString(c.getColumnIndex("Id")), point, c.getString(c.getColumnIndex("Title")), c.getString(c.getColumnIndex("Snippet")));
                tv_work_Address.setText(workPoiItem.getTitle());
            }
        }
        // The cursor and connection are closed before the listeners are set, and the save
        // callbacks open new connections of their own.
        c.close();
        db.close();

        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_home_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search panel is attached to the activity's content view fetched in onCreate,
                // with a prompt asking for the home address.
                PoiSearchView _PoiSearchView = new PoiSearchView(view, context);
                _PoiSearchView.setTitle("");
                _PoiSearchView.setTip("输入家的地址");
                _PoiSearchView.show(false);
                _PoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener() {
                    @Override
                    public void OnSelected(CustomPoiItem _ListEntity) {
                        tv_home_Address.setText(_ListEntity.getTitle());
                        homePoiItem = _ListEntity;
                        SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db", Context.MODE_PRIVATE, null);
                        db.execSQL("create table if not exists poiadrress (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,Type  INT,Latitude DOUBLE,Longitude DOUBLE,inserTime DATETIME)");
                        // Removing old home rows before inserting keeps a single Type 1 row, so
                        // the next load shows exactly this choice.
                        db.execSQL("delete from poiadrress where Type=1 ");
                        // Values follow the column order Id, Title, Snippet, Type, Latitude,
                        // Longitude, inserTime. Id is written as an empty string, and the current
                        // time fills inserTime.
                        db.execSQL("INSERT INTO poiadrress VALUES (?, ?, ?, ?, ? , ? , ? )",
                                new Object[]{"", _ListEntity.getTitle(), _ListEntity.getSnippet(), 1, _ListEntity.getLatLonPoint().getLatitude(), _ListEntity.getLatLonPoint().getLongitude(), new Date()});
                        db.close();
                    }
                });
            }
        });
        ll_work_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the home box, but it prompts for the work address and saves with
                // Type 2.
                PoiSearchView _PoiSearchView = new PoiSearchView(view, context);
                _PoiSearchView.setTitle("");
                _PoiSearchView.setTip("输入公司的地址");
                _PoiSearchView.show(false);
                _PoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener() {
                    @Override
                    public void OnSelected(CustomPoiItem _ListEntity) {
                        tv_work_Address.setText(_ListEntity.getTitle());
                        workPoiItem = _ListEntity;
                        SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db", Context.MODE_PRIVATE, null);
                        db.execSQL("create table if not exists poiadrress (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,Type  INT,Latitude DOUBLE,Longitude DOUBLE,inserTime DATETIME)");
                        // Deletes prior Type 2 rows so only this work address remains stored.
                        db.execSQL("delete from poiadrress where Type=2 ");
                        db.execSQL("INSERT INTO poiadrress VALUES (?, ?, ?, ?, ? , ? , ? )",
                                new Object[]{"", _ListEntity.getTitle(), _ListEntity.getSnippet(), 2, _ListEntity.getLatLonPoint().getLatitude(), _ListEntity.getLatLonPoint().getLongitude(), new Date()});
                        db.close();
                    }
                });
            }
        });
    }
}
