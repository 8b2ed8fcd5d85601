/*
 * Shares one Camera handle, mCamera, among the surface callbacks, the activity life-cycle methods
 * and the actions. open() creates it only when it is null, and release() stops, frees and nulls
 * it, so these can run in any order and the next caller reopens the device. onPause and the loss
 * of the surface free the device; onResume restarts only when a surface already exists, leaving
 * the other case to surfaceCreated.
 */
package com.midelia.czxapp.control.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * android.hardware.Camera based ICamera. The preview starts once the SurfaceView's surface exists;
 * takePicture saves the JPEG and hands its path and drawable to OnCameraListener.
 */
@SuppressWarnings("deprecation")
public class OldCamera implements ICamera {

    private Context context;
    private SurfaceView mSurfaceView;
    private int viewWidth, viewHeight;
    private Camera mCamera;
    /**
     * Holds a facing constant that Camera.open receives as the camera index; CameraChange flips it
     * between back and front.
     */
    private int CameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private OnCameraListener OnCameraListener = null;

    public OldCamera(Context context, SurfaceView surfaceView, int viewWidth, int viewHeight) {
        this.context = context;
        this.mSurfaceView = surfaceView;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                StartPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The preview cannot outlive its surface, so the device is freed here and reopened
                // by the next surfaceCreated.
                release();
            }
        });
    }

    private void open() {
        if (mCamera == null) {
            mCamera = Camera.open(CameraId);
        }
    }

    private void release() {
        if (mCamera != null) {
            // The preview stops before release, and mCamera is nulled so that open() makes a new
            // handle next time.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void takePicture() {
        // Reopens the camera if onPause or a lost surface had released it.
        open();
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Named by System.currentTimeMillis() inside the app's external files folder
                // "Camera".
                File file = new File(context.getExternalFilesDir("Camera"), System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (OnCameraListener != null) {
                    // Reached only after a successful write; the drawable is decoded again from
                    // the same JPEG bytes that went to the file.
                    OnCameraListener.OnTaked(file.getPath(), new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length)));
                }
            }
        });
    }

    @Override
    public void StartPreview() {
        try {
            open();
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            // If the surface cannot be attached, the preview does not start and the camera stays
            // open.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void onResume() {
        // When the surface is not ready yet, surfaceCreated starts the preview instead.
        if (mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid()) {
            StartPreview();
        }
    }

    @Override
    public void onPause() {
        release();
    }

    @Override
    public void CameraChange() {
        // With one camera nothing changes; otherwise the current device is released before the
        // other is opened and previewed.
        if (getNumberOfCameras() > 1) {
            release();
            CameraId = CameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            StartPreview();
        }
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void SetOnCameraListener(OnCameraListener mOnCameraListener) {
        this.OnCameraListener = mOnCameraListener;
    }
}
