/*
 * Shows every image in the device's media store as a grid and lets the user pick some. A
 * background thread queries MediaStore newest first, collects distinct file paths, then posts a
 * message to a Handler so the adapter is built on the main thread. A tap passes the cell to
 * PicListViewAapter.setSelect, after which the button label shows the size of the shared
 * KXUtil.selectPicPaths list. The OK button returns RESULT_OK with the launching intent, leaving
 * the selection in that list.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.control.Adapter.PicListViewAapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PicSelectActivity extends Activity {

    private Context context;
    private GridView mGirdView;
    private TextView tv_ok;
    private List<String> mImgs;
    private List<String> mImgPaths;
    private int mScreenHeight;
    private PicListViewAapter mAdapter;
    private HashSet<String> mDirPaths = new HashSet<String>();
    int totalCount = 0;
    /**
     * Created during activity construction on the main thread, so messages sent from the loader
     * thread are handled there. Any message, whatever its what value, rebuilds the grid.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            data2View();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        context = this;
        mImgs = new ArrayList<String>();
        mImgPaths = new ArrayList<String>();
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        width = DisplayUtils.px2dip(context, width);
        // Columns = (width in dp − 20) / 100, so a 360 dp screen gives 3 columns, matching the 100
        // dp cell size given to the adapter.
        int heigth = (width - 20) / 100;
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        mGirdView.setNumColumns(heigth);
        getImages();
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelect(view, position);
                // The count is read after setSelect, so the label shows the list as the adapter
                // left it, e.g. 完成(2) with two paths.
                tv_ok.setText("完成(" + KXUtil.selectPicPaths.size() + ")");
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        LinearLayout ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void data2View() {
        if (mImgs == null) {
            return;
        }
        // The adapter gets the collected path list and a 100 dp cell size converted to pixels.
        mAdapter = new PicListViewAapter(this, mImgs, DisplayUtils.dip2px(context, 100), mGirdView);
        mGirdView.setAdapter(mAdapter);

    }

    private void getImages() {
        // Without mounted external storage no query runs, so no adapter is ever set and the grid
        // stays empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PicSelectActivity.this
                        .getContentResolver();
                Cursor mCursor = mContentResolver.query(mImageUri, null, null,
                        null, "date_added DESC ");
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (firstImage == null)
                        firstImage = path;
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    // contains skips a path already listed. mImgPaths gets each image's folder at
                    // the same index, so the two lists stay parallel.
                    if (!mImgs.contains(path)) {
                        mImgs.add(path);
                        mImgPaths.add(dirPath);
                        Log.v("Imag", path);
                    }
                }

                mCursor.close();
                mDirPaths = null;
                // The message is sent only after the cursor is fully read, so data2View sees the
                // complete list.
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }
}
