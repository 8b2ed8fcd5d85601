/*
 * Shows a form for filing a complaint (type 0) or an inquiry (any other type), with an optional
 * grid of attached pictures, and uploads it as a worksheet. onCreate prefills the form from
 * KXUtil._UserInfo, measures the screen in dip to size the grid, and wires the buttons.
 * selectPicPaths and selectPicDrawables are parallel lists shared by createPictureBox, the tile
 * close buttons and onActivityResult, which merges pictures returned through the static KXUtil
 * lists and then redraws the grid. On submit, the fields are checked in order, each picture is
 * Base64-encoded into an attachment, and WorkSheetApi uploads the Foreign object while a wait
 * dialog is shown.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.Util.FileUtil;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.JSTSH.WorkSheetApi;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.control.widget.PicMenu;
import com.midelia.czxapp.entities.JSTSH.Foreign;
import com.midelia.czxapp.entities.JSTSH.WorksheetAttachment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 热线服务
 */
public class ServiceHotLineActivity extends Activity {

    private View view;
    private Context context;
    private EditText txt_RealName;//真实姓名
    private EditText txt_tel;//手机号码
    private LinearLayout ll_Left_Box;//返回
    private LinearLayout ll_sex_man;//男
    private LinearLayout ll_sex_woman;//女
    private LinearLayout ll_submit;//提交
    private TextView tv_Title;//标题
    private ImageView iv_sex_man;//男图标
    private ImageView iv_sex_woman;//女图标
    private EditText txt_Address;//地址
    private TextView tv_Content;//内容标题
    /**
     * Selected sex sent as CallerSex: 0 for the man option and 1 for the woman option. This
     * differs from the user-info coding, where 1 and 2 are used.
     */
    private int Sex = 0;
    private EditText txt_Content;//内容

    /**
     * Any value other than 0 is treated as the inquiry screen, not only 1.
     */
    private int Type;//界面类型   0为投诉   1为咨询


    private GridLayout gl_picture_box;// 宫格数组
    /**
     * Index i here and index i in selectPicDrawables always describe the same picture. Every add
     * and remove touches both lists at the same index.
     */
    private List<String> selectPicPaths = new ArrayList<String>();// 已选择的图片路径
    private List<SoftReference<Drawable>> selectPicDrawables = new ArrayList<SoftReference<Drawable>>();// 已选择的图片

    private ICommonDialog waitdialog;// 等待窗口
    /**
     * Holds the width in dip after the conversion in onCreate, not in pixels. All tile sizes in
     * createPictureBox are computed from it in dip.
     */
    private int width = 0;// 屏幕的宽度
    private Foreign _Foreign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_hot_line);
        this.context = this;

        // A missing "type" extra defaults to 0, so the screen opens as a complaint form.
        Type = getIntent().getIntExtra("type", 0);


        view = this.findViewById(android.R.id.content);
        ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
        ll_sex_man = (LinearLayout) findViewById(R.id.ll_sex_man);
        ll_sex_woman = (LinearLayout) findViewById(R.id.ll_sex_woman);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);

        gl_picture_box = (GridLayout) findViewById(R.id.gl_picture_box);

        tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_Content = (TextView) findViewById(R.id.tv_Content);

        iv_sex_man = (ImageView) findViewById(R.id.iv_sex_man);
        iv_sex_woman = (ImageView) findViewById(R.id.iv_sex_woman);

        txt_RealName = (EditText) findViewById(R.id.txt_RealName);
        txt_tel = (EditText) findViewById(R.id.txt_tel);
        txt_Address = (EditText) findViewById(R.id.txt_Address);
        txt_Content = (EditText) findViewById(R.id.txt_Content);

        /**
         * 获取屏幕的宽和高
         */
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        width = DisplayUtils.px2dip(context, width);

        // 20 dip of side padding is reserved, and each column needs about 70 dip. For a 360 dip
        // wide screen, (360 - 20) / 70 = 4 columns.
        int col = (width - 20) / 70;
        // The column count must be set before createPictureBox runs, because every tile size there
        // is divided by getColumnCount().
        gl_picture_box.setColumnCount(col);

        if (Type == 0) {
            tv_Title.setText("投诉举报");
            tv_Content.setText("投诉内容");
            txt_Content.setHint("请输入投诉的具体内容");
        } else {
            tv_Title.setText("咨询建议");
            tv_Content.setText("咨询内容");
            txt_Content.setHint("请输入咨询的具体内容");
        }

        //宫格数组
        createPictureBox();

        // A single Foreign instance is reused across submit presses. Each press overwrites its
        // fields.
        _Foreign = new Foreign();

        txt_tel.setText(KXUtil._UserInfo.mobile);
        txt_RealName.setText(KXUtil._UserInfo.real_name);
        // Puts the cursor after the prefilled name instead of at the start.
        txt_RealName.setSelection(KXUtil._UserInfo.real_name.length());

        // Maps user-info sex 1 to the man option and 2 to the woman option. Any other value leaves
        // both icons as the layout defines them, with Sex still 0.
        if (KXUtil._UserInfo.sex == 1) {
            iv_sex_man.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected));
            iv_sex_woman.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unselected));
            Sex = 0;
        } else if (KXUtil._UserInfo.sex == 2) {
            iv_sex_woman.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected));
            iv_sex_man.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unselected));
            Sex = 1;
        }

        ll_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_sex_man.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected));
                iv_sex_woman.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unselected));
                Sex = 0;
            }
        });

        ll_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_sex_woman.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected));
                iv_sex_man.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unselected));
                Sex = 1;
            }
        });


        //返回
        ll_Left_Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Fields are copied into _Foreign first and then checked in this order: name, phone
        // present, phone length, content. The first failing check shows a prompt and stops. Only
        // when all checks pass are attachments built and the upload started.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _Foreign.CallerName = txt_RealName.getText().toString().trim();//姓名
                _Foreign.CallerSex = String.valueOf(Sex);//性别
                _Foreign.IncomingNumbe = txt_tel.getText().toString().trim();//来电号码
                // The same phone field fills both the incoming and the call-back number.
                _Foreign.CallBackNumber = txt_tel.getText().toString().trim();//回拨号码
                // AcceptTime is the device's local time when submit is pressed, as year/month/day
                // and 24-hour time.
                DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                _Foreign.AcceptTime = format.format(new Date());
                _Foreign.AcceptContent = txt_Content.getText().toString().trim();//来电内容
                _Foreign.Address = txt_Address.getText().toString().trim();//地址

                if (_Foreign.CallerName.equals("")) {
                    // Every prompt with an OK button in this file uses factory type 101. The wait
                    // dialog uses type 301.
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入真实姓名");
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_RealName.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    // Focus moves to the empty field right away, and again when OK is pressed.
                    txt_RealName.requestFocus();
                } else if (_Foreign.IncomingNumbe.equals("")) {
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入手机号码");
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_tel.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    txt_tel.requestFocus();
                } else if (_Foreign.IncomingNumbe.length() < 11) {
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    dialog.setContentText("请输入正确的手机号");
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_tel.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    txt_tel.requestFocus();
                } else if (_Foreign.AcceptContent.equals("")) {
                    final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                    dialog.setTitleText("操作提示");
                    // The prompt wording matches the screen type set in onCreate.
                    if (Type == 0) {
                        dialog.setContentText("请输入投诉的具体内容");
                    } else {
                        dialog.setContentText("请输入咨询的具体内容");
                    }
                    dialog.setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txt_Content.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    txt_Content.requestFocus();
                } else {
                    // A fresh list on each attempt keeps a retry after a failed upload from
                    // attaching the same pictures twice.
                    _Foreign.WorksheetAttachment = new ArrayList<WorksheetAttachment>();
                    for (String path : selectPicPaths) {
                        try {
                            File file = new File(path);
                            WorksheetAttachment _WorksheetAttachment = new WorksheetAttachment();
                            _WorksheetAttachment.AttachName = file.getName();
                            // Size is in whole kilobytes by integer division. For example, a
                            // 1500-byte file gives 1 and a 900-byte file gives 0.
                            _WorksheetAttachment.FileSize = getFileSize(file) / 1024L;
                            // Takes the text after the last dot: "photo.jpg" gives "jpg". With no
                            // dot, lastIndexOf returns -1, so substring(0) yields the whole name.
                            _WorksheetAttachment.FileType = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                            _WorksheetAttachment.FileData = FileUtil.encodeBase64File(path);
                            _Foreign.WorksheetAttachment.add(_WorksheetAttachment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //等待框显示
                    waitdialog = CommonDialogFactory.createDialogByType(context, 301);
                    waitdialog.setTitleText("提交中,请稍后...");
                    // The wait dialog cannot be closed by touching outside it, so it stays up
                    // until one of the callbacks dismisses it.
                    waitdialog.setCanceledOnTouchOutside(false);
                    waitdialog.show();

                    WorkSheetApi _WorkSheetApi = new WorkSheetApi();
                    // Success ends the screen once OK is pressed. Error only reports failure and
                    // leaves the form filled in, so the user can press submit again.
                    _WorkSheetApi.UploadWorksheetForeignInfo(_Foreign, new KXListener.OnListener() {
                        @Override
                        public void OnSuccess(Object obj) {
                            waitdialog.dismiss();
                            final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                            dialog.setTitleText("操作提示");
                            dialog.setContentText("提交成功");
                            dialog.setOkBtn("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            // Outside touches are blocked so that leaving the screen happens only
                            // through OK, which calls finish().
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }

                        @Override
                        public void OnError(String error) {
                            waitdialog.dismiss();
                            final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
                            dialog.setTitleText("操作提示");
                            dialog.setContentText("提交失败");
                            dialog.setOkBtn("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取文件的大小
     */
    private long getFileSize(File f) throws Exception {
        // The size comes from the stream's available() count, and the stream is closed in the
        // finally block even if that call throws. A missing file is logged and reported as 0.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 宫格数组
     */
    private void createPictureBox() {
        // Rebuilds the whole grid from the two lists. Clearing it first keeps repeated calls from
        // stacking duplicate tiles. Picture tiles come first, in list order, followed by one "add"
        // tile.
        gl_picture_box.removeAllViews();
        //循环处理已选图片
        for (int i = 0; i < selectPicPaths.size(); i++) {

            RelativeLayout _RelativeLayout = new RelativeLayout(context);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // The outer cell is the per-column share minus 10 dip, and the image inside is 10 dip
            // smaller still. With a width of 360 dip and 4 columns: (340 / 4) - 10 = 75 dip cell,
            // and (340 / 4) - 20 = 65 dip image.
            layoutParams.width = DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 10);
            layoutParams.height = DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 10);
            layoutParams.leftMargin = DisplayUtils.dip2px(context, 10);

            LinearLayout _LinearLayout = new LinearLayout(context);
            // If the soft reference has been cleared, get() returns null and the tile shows no
            // picture.
            _LinearLayout.setBackground(selectPicDrawables.get(i).get());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 20),
                    DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 20));
            // The image sits at the bottom of the cell, so the 20 dip close icon, pinned
            // top-right, overlaps its corner.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _RelativeLayout.addView(_LinearLayout, lp);

            ImageView _iv = new ImageView(context);
            // The path is stored as the tag so the close handler can look up the picture's current
            // index at click time. Indices shift after earlier removals.
            _iv.setTag(selectPicPaths.get(i));
            _iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_pic_box_close));
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(context, 20.0F),
                    DisplayUtils.dip2px(context, 20.0F));
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _RelativeLayout.addView(_iv, lp1);
            _iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this tile view is removed, without rebuilding the grid. Both lists are
                    // trimmed at the same index to stay parallel.
                    gl_picture_box.removeView((RelativeLayout) v.getParent());
                    int postion = selectPicPaths.indexOf(v.getTag());
                    if (postion > -1) {
                        selectPicDrawables.remove(postion);
                        selectPicPaths.remove(postion);
                    }
                }
            });


            gl_picture_box.addView(_RelativeLayout, layoutParams);
        }

        // The "add" tile uses the same size rules as a picture tile and is always placed last.
        RelativeLayout _RelativeLayout = new RelativeLayout(context);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.width = DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 10);
        layoutParams.height = DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 10);
        layoutParams.leftMargin = DisplayUtils.dip2px(context, 10);

        LinearLayout _LinearLayout = new LinearLayout(context);
        _LinearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.picture_box));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 20),
                DisplayUtils.dip2px(context, (width - 20) / gl_picture_box.getColumnCount() - 20));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _RelativeLayout.addView(_LinearLayout, lp);

        _LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu position 0 opens PicSelectActivity, and position 1 opens
                // PhotoGraphActivity. Both use request code 1, which onActivityResult handles. Any
                // other position does nothing.
                PicMenu _PicMenu = new PicMenu(view, context);
                _PicMenu.show();
                _PicMenu.setOnSelectListener(new PicMenu.OnSelectListener() {
                    @Override
                    public void OnSelected(int Postion) {
                        if (Postion == 0) {
                            Intent intent = new Intent(context, PicSelectActivity.class);
                            startActivityForResult(intent, 1);
                        } else if (Postion == 1) {
                            Intent intent = new Intent(context, PhotoGraphActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            }
        });

        gl_picture_box.addView(_RelativeLayout, layoutParams);
    }

    /**
     * 页面跳转返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and only with RESULT_OK. A cancelled pick leaves both
        // this screen's lists and the KXUtil lists untouched.
        switch (requestCode) {
            case 1:// 选择图片或拍照返回

                if (resultCode == Activity.RESULT_OK) {
                    //合并新选择的图片  去重处理
                    for (int i = 0; i < KXUtil.selectPicPaths.size(); i++) {
                        // Pictures are de-duplicated by path, so picking the same file again adds
                        // nothing. KXUtil's two lists are read at the same index, as a pair.
                        if (!selectPicPaths.contains(KXUtil.selectPicPaths.get(i))) {
                            selectPicPaths.add(KXUtil.selectPicPaths.get(i));
                            selectPicDrawables.add(KXUtil.selectPicDrawables.get(i));
                        }
                    }

                    // The static lists are replaced with empty ones after merging, so the next
                    // return does not merge the same pictures again.
                    KXUtil.selectPicPaths = new ArrayList<String>();
                    KXUtil.selectPicDrawables = new ArrayList<SoftReference<Drawable>>();


                    // The grid is redrawn so the new pictures appear before the "add" tile.
                    createPictureBox();
                }
                break;
            default:
                break;
        }
    }
}
