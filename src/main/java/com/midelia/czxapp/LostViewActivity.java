/*
 * Shows one record held in the shared static KXUtil.SelectedLost. Its text fields fill the
 * TextViews, and tapping the phone number opens the dialer. Each entry of its img list becomes a
 * square ImageView in a GridLayout, with the picture fetched through an AsyncNetImageLoader backed
 * by a memory cache and a file cache. The grid's column count and cell size both come from the
 * screen width in dp.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.control.File.AsyncNetImageLoader;
import com.midelia.czxapp.control.File.FileCache;
import com.midelia.czxapp.control.File.MemoryCache;

import java.io.File;
import java.net.URLEncoder;

public class LostViewActivity extends Activity {

    private Context context;
    private LinearLayout ll_Left_Box;
    private TextView tv_obj_name, tv_pickup_date, tv_pickup_address, tv_obj_intro, tv_contact_address, tv_contact_phone;
    private GridLayout gl_picture_box;
    private AsyncNetImageLoader imageLoader = null;
    private MemoryCache mcache;// 内存缓存
    private FileCache fcache;// 文件缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_view);
        context = this;
        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        tv_obj_name = (TextView) findViewById(R.id.tv_obj_name);
        tv_pickup_date = (TextView) findViewById(R.id.tv_pickup_date);
        tv_pickup_address = (TextView) findViewById(R.id.tv_pickup_address);
        tv_obj_intro = (TextView) findViewById(R.id.tv_obj_intro);
        tv_contact_address = (TextView) findViewById(R.id.tv_contact_address);
        tv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
        gl_picture_box = (GridLayout) findViewById(R.id.gl_picture_box);
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        width = DisplayUtils.px2dip(context, width);
        // Columns = (width in dp − 20) / 70 with integer division, so a 360 dp wide screen gives
        // 340 / 70 = 4 columns.
        int heigth = (width - 20) / 70;
        gl_picture_box.setColumnCount(heigth);
        mcache = new MemoryCache();
        File sdCard = Environment.getExternalStorageDirectory();
        File cacheDir = new File(sdCard, "czx_cache");
        // The file cache gets the czx_cache folder on external storage and the name news_img. Both
        // caches are used here only through the loader.
        fcache = new FileCache(context, cacheDir, "news_img");// 缓存下载的图片
        imageLoader = new AsyncNetImageLoader(context, mcache, fcache);
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When no record is selected, the views keep their layout contents and no pictures are
        // added.
        if (KXUtil.SelectedLost != null) {
            tv_obj_name.setText(KXUtil.SelectedLost.obj_name);
            tv_pickup_date.setText(KXUtil.SelectedLost.pickup_date);
            tv_pickup_address.setText(KXUtil.SelectedLost.pickup_address);
            tv_obj_intro.setText(KXUtil.SelectedLost.obj_intro);
            tv_contact_address.setText(KXUtil.SelectedLost.contact_address);
            tv_contact_phone.setText(KXUtil.SelectedLost.contact_phone);
            tv_contact_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number taken from the text currently
                    // shown. It does not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_contact_phone.getText().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            // Clearing the grid first means only the record's own pictures appear, whatever the
            // layout put there.
            gl_picture_box.removeAllViews();//清除GridLayout里面的项目
            for (String picPath : KXUtil.SelectedLost.img) {
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                // Cell side in dp is the usable width split by the column count, minus 10 for
                // spacing. With 340 dp and 4 columns that is 85 − 10 = 75 dp, then converted to
                // pixels.
                layoutParams.width = DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 10);
                layoutParams.height = DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 10);
                layoutParams.leftMargin = 10;
                layoutParams.bottomMargin = 10;
                ImageView _iv = new ImageView(context);
                _iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                _iv.setImageResource(R.drawable.nullpic);
                gl_picture_box.addView(_iv, layoutParams);
                // The picture path is appended to a fixed host prefix to form the URL, and the
                // loader also receives the ImageView. A non-null bitmap is shown at once;
                // otherwise the placeholder remains.
                Bitmap bmp = imageLoader.loadBitmap(_iv, "http://pic.imagehost.example/" + picPath);
                if (bmp == null) {
                    _iv.setImageResource(R.drawable.nullpic);
                } else {
                    _iv.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Returns the UTF-8 form encoding of the text, so "a b&c" becomes "a+b%26c". Null input, empty
     * input or an encoding exception yields an empty string.
     */
    public static String toURLEncoded(String text) {
        String str = "";
        if (text == null || text.equals("")) {
            return str;
        }
        try {
            str = URLEncoder.encode(text, "utf-8");
            return str;
        } catch (Exception ex) {
        }
        return str;
    }
}
