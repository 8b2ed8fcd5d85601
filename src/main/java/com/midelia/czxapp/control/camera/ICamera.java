/*
 * Contract for a camera controller: preview, capture with results through OnCameraListener,
 * switching and counting cameras, and lifecycle hooks, where onDestroy must be called to release
 * resources.
 */
package com.midelia.czxapp.control.camera;

public interface ICamera {

    /**
     * 拍照，拍完会通过OnCameraListener回调数据
     */
    public void takePicture();

    /**
     * 开始预览
     */
    public void StartPreview();

    /**
     * 防止内存泄漏释放资源，必须调用此方法
     */
    public void onDestroy();

    /**
     * 生命周期管理
     */
    public void onResume();

    /**
     * 生命周期管理
     */
    public void onPause();

    /**
     * 变换摄像头,若只有一个则什么都不做，不会出现异常
     */
    public void CameraChange();

    /**
     * 获取摄像头数量
     */
    public int getNumberOfCameras();

    /**
     * 设置OnCameraListener
     */
    public void SetOnCameraListener(OnCameraListener mOnCameraListener);

}
