/*
 * Camera2 implementation that shows a live preview on a SurfaceView. The constructor gets the
 * CameraManager and the flash feature, then wires callbacks in initView. When the surface is
 * created, initCamera2 starts a background HandlerThread, makes a one-image JPEG ImageReader sized
 * to the view and opens camera "0" with callbacks on the main thread. onOpened stores the device
 * and calls takePreview, which builds a preview request and, once the session is configured,
 * repeats it on the background handler. Destroying the surface closes the device and quits the
 * thread. Of the ICamera methods, only getNumberOfCameras and SetOnCameraListener have bodies.
 */
package com.midelia.czxapp.control.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.midelia.czxapp.control.widget.SensorControler;

import java.util.Arrays;

public class NewCamera implements ICamera {

    private Context context;
    private SurfaceView mSurfaceView;
    private ImageView iv_show;// 显示捕获图片的控件

    private SurfaceHolder mSurfaceHolder;

    private Sensor mSensor;
    private SensorControler _SensorControler;// 传感器控制器

    private boolean Default = true;
    /**
     * Replaced in the constructor by the FEATURE_CAMERA_FLASH check.
     */
    private boolean FlashLight = true;// 设备是否支持闪光灯
    private boolean isStop = false;// 是否停止预览

    private OnCameraListener OnCameraListener = null;// 拍照完毕事件监听

    @SuppressLint("NewApi")
    private CameraManager mCameraManager;//摄像头管理器
    private  @SuppressLint("NewApi")
    CameraCaptureSession mCameraCaptureSession;//会话
    private  @SuppressLint("NewApi")
    CameraDevice mCameraDevice;//获取CameraDevice
    private CaptureRequest.Builder previewRequestBuilder; //捕获请求
    /**
     * childHandler runs session and repeating-request callbacks on the "Camera2" thread;
     * mainHandler delivers device state callbacks.
     */
    private Handler childHandler,mainHandler;//子线程和主线程的Handler
    private ImageReader mImageReader;	//接收图片

    private int viewWidth,viewHeight;//控件宽度跟高度
    //Camera(后摄像头)的唯一ID
    private String CameraId = "";//前置：1  后置：0

    public NewCamera(Context context, SurfaceView surfaceView ,int viewWidth,int viewHeight) {
        this.context = context; this.mSurfaceView = surfaceView;
        this.viewWidth = viewWidth; this.viewHeight = viewHeight;
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);//获取摄像头管理
        FlashLight = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        mSurfaceHolder = mSurfaceView.getHolder();//绑定SurfaceView，取得SurfaceHolder
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setKeepScreenOn(true);// 屏幕常亮
        mSurfaceView.setFocusable(true);// 设置具有获取焦点的能力

        // The sensor controller starts here, and its focus callback routes to onfoucs.
        _SensorControler = new SensorControler(context);
        _SensorControler.onStart();
        _SensorControler.setCameraFocusListener(new SensorControler.CameraFocusListener() {
            @Override
            public void onFocus() {
                NewCamera.this.onfoucs();
            }
        });

        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {// 为SurfaceView的句柄添加一个回调函数
            // quitSafely lets messages already queued on the camera thread finish before its
            // looper stops.
            public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceCreated opens the camera and its thread again
                if (mCameraDevice != null) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
                if (childHandler != null) {
                    childHandler.getLooper().quitSafely();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each surface creation starts a new HandlerThread and ImageReader and opens the
                // camera again.
                initCamera2();//开启相机
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 开启Camera2
     */
    @SuppressLint("NewApi")
    private void initCamera2() {
        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(context.getMainLooper());
        CameraId = "0";
        // maxImages of 1 holds at most one JPEG at a time. Its surface joins the session in
        // takePreview so captures can target it.
        mImageReader = ImageReader.newInstance(viewWidth, viewHeight, ImageFormat.JPEG, 1);

        try {
            //打开摄像头
            mCameraManager.openCamera(CameraId, stateCallback, mainHandler);
        } catch (CameraAccessException e) {
        }
    }

    /**
     * 待摄像机开启回调
     */
    @SuppressLint("NewApi")
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {// 摄像头创建监听
        @Override
        public void onOpened(CameraDevice camera) {// 打开摄像头
            // Must be stored before takePreview, which reads mCameraDevice.
            mCameraDevice = camera;
            takePreview();
        }

        @Override
        @SuppressLint("NewApi")
        public void onDisconnected(CameraDevice camera) {// 关闭摄像头
            if (null != mCameraDevice) {
                mCameraDevice.close();

            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {// 发生错误
            camera.close();
            mCameraDevice = null;
        }
    };

    @SuppressLint("NewApi")
    private void onfoucs(){    //馬上對焦
        // 摄像头尚未打开时不处理
        if (previewRequestBuilder == null) {
            return;
        }
        //CONTROL_AF_MODE_CONTINUOUS_PICTURE自动对焦
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
    }

    @SuppressLint("NewApi")
    private void takePreview(){
        try {
            //创建预览需要的CaptureRequest.Builder
            previewRequestBuilder = mCameraDevice.createCaptureRequest(mCameraDevice.TEMPLATE_PREVIEW);
            //将SurfaceView的Surface设置成请求的画面
            previewRequestBuilder.addTarget(mSurfaceHolder.getSurface());
            //创建会话
            mCameraDevice.createCaptureSession(Arrays.asList(mSurfaceHolder.getSurface(),
                    mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // surfaceDestroyed may have closed and cleared the device before configuration
                    // finished, so the session is not used then.
                    if( mCameraDevice  ==  null){
                        return ;
                    }
                    mCameraCaptureSession = cameraCaptureSession;
                    try {
                        //自动对焦
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        //自动曝光并自动闪光
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        //显示预览
                        CaptureRequest previewRequest = previewRequestBuilder.build();
                        // Repeats the preview frame by frame with no per-frame listener, on the
                        // camera thread.
                        mCameraCaptureSession.setRepeatingRequest(previewRequest, null, childHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }
            }, childHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void StartPreview() {
    }

    @Override
    public void takePicture() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void CameraChange() {
    }

    @Override
    @SuppressLint("NewApi")
    public int getNumberOfCameras() {
        // Stays 0 if the id list cannot be read.
        int cameraCount =  0;
        try {
            cameraCount =  mCameraManager.getCameraIdList().length;
        }catch (CameraAccessException e){}
        return  cameraCount;
    }

    @Override
    public void SetOnCameraListener(OnCameraListener mOnCameraListener) {
        this.OnCameraListener = mOnCameraListener;
    }

}
