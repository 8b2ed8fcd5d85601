/*
 * Runs a camera screen that takes a single photo and hands it back through the shared static lists
 * KXUtil.selectPicPaths and KXUtil.selectPicDrawables. An ICamera implementation draws its preview
 * into a SurfaceView, and taking a picture triggers the OnCameraListener callback. That callback
 * stores the result and switches the buttons from shooting mode (cancel, shutter, switch) to
 * review mode (retake, complete). Retake clears the lists and restarts the preview. Complete
 * returns RESULT_OK with the launching intent. Lifecycle events are forwarded to the camera.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.control.camera.ICamera;
import com.midelia.czxapp.control.camera.OldCamera;
import com.midelia.czxapp.control.camera.OnCameraListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PhotoGraphActivity extends Activity {

    private Context context;
    private SurfaceView sv_camera_preview;
    private SurfaceHolder mSurfaceHolder;
    private ICamera _ICamera = null;
    private ImageView iv_exchange, iv_takePicture;
    private TextView tv_re_photo, tv_cancal, tv_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_graph);
        context = this;
        initVIew();
    }

    private void initVIew() {
        sv_camera_preview = (SurfaceView) findViewById(R.id.sv_camera_preview);
        iv_exchange = (ImageView) findViewById(R.id.iv_exchange);
        iv_takePicture = (ImageView) findViewById(R.id.iv_takePicture);
        tv_re_photo = (TextView) findViewById(R.id.tv_re_photo);
        tv_cancal = (TextView) findViewById(R.id.tv_cancal);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_cancal.setVisibility(View.VISIBLE);
        iv_takePicture.setVisibility(View.VISIBLE);
        iv_exchange.setVisibility(View.VISIBLE);
        tv_re_photo.setVisibility(View.GONE);
        tv_complete.setVisibility(View.GONE);
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Preview height is the screen height minus 100 dp. A 640 dp tall screen gives 540 dp,
        // which is converted back to pixels before being passed to the camera.
        height = DisplayUtils.dip2px(context, DisplayUtils.px2dip(context, height) - 100);

        if (Build.VERSION.SDK_INT < 21) {
            _ICamera = new OldCamera(context, sv_camera_preview, width, height);
        } else {
            _ICamera = new OldCamera(context, sv_camera_preview, width, height);
        }
        // The switch button is shown only when the device reports more than one camera; the retake
        // handler repeats this check when returning to shooting mode.
        if (_ICamera.getNumberOfCameras() > 1) {
            iv_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_exchange.setVisibility(View.GONE);
        }
        iv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _ICamera.CameraChange();
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is returned unchanged, so the photo reaches the caller only
                // through the KXUtil lists filled in OnTaked.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_re_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh empty lists discard the previous shot before the preview restarts.
                // Complete stays hidden until OnTaked fills them again.
                KXUtil.selectPicPaths = new ArrayList<>();
                KXUtil.selectPicDrawables = new ArrayList<>();
                tv_cancal.setVisibility(View.VISIBLE);
                iv_takePicture.setVisibility(View.VISIBLE);
                iv_exchange.setVisibility(_ICamera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
                tv_re_photo.setVisibility(View.GONE);
                tv_complete.setVisibility(View.GONE);
                _ICamera.StartPreview();
            }
        });
        iv_takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through the OnCameraListener set below, not as a return
                // value.
                _ICamera.takePicture();
            }
        });
        _ICamera.SetOnCameraListener(new OnCameraListener() {
            @Override
            public void OnTaked(String picPath, Drawable drawable) {
                // New lists replace any earlier selection so they hold exactly this one photo. The
                // drawable is kept in a SoftReference, which the garbage collector may clear under
                // memory pressure, so readers must handle a cleared reference.
                KXUtil.selectPicPaths = new ArrayList<>();
                KXUtil.selectPicDrawables = new ArrayList<>();
                KXUtil.selectPicPaths.add(picPath);
                KXUtil.selectPicDrawables.add(new SoftReference<Drawable>(drawable));
                Log.v("cameracomplete", picPath);
                // Review mode hides the shutter, so no second picture can be taken until retake is
                // pressed.
                tv_cancal.setVisibility(View.GONE);
                iv_takePicture.setVisibility(View.GONE);
                iv_exchange.setVisibility(View.GONE);
                tv_re_photo.setVisibility(View.VISIBLE);
                tv_complete.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * These overrides pass each lifecycle event on to the camera object after calling the
     * superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        _ICamera.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _ICamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _ICamera.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
