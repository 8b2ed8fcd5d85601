/*
 * Callback that receives a taken picture as a result string and a Drawable.
 */
package com.midelia.czxapp.control.camera;

import android.graphics.drawable.Drawable;

public interface OnCameraListener {

    /**
     * 返回拍摄的图片文件或Drawable
     */
    public void OnTaked(String Result,Drawable drawable);

}
