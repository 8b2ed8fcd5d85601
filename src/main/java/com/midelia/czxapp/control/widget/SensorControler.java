/*
 * Compares each accelerometer reading with the one before it: a jump on any axis marks the phone
 * as moving, and the first calm reading after that fires onFocus once. onStart and onStop register
 * and unregister the listener, so readings arrive only between those calls.
 */
package com.midelia.czxapp.control.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and calls onFocus when the phone comes to rest after moving.
 */
public class SensorControler implements SensorEventListener {
    /** A change of more than this (m/s²) on an axis counts as moving. */
    private static final float MOVE = 1.4f;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private float[] last;
    private boolean moving = false;
    private CameraFocusListener mCameraFocusListener;

    public interface CameraFocusListener {
        void onFocus();
    }

    public SensorControler(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        mCameraFocusListener = listener;
    }

    public void onStart() {
        // Cleared so that the first reading after a restart only sets the baseline and cannot
        // fire.
        last = null;
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onStop() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copied so that last keeps this reading even if the platform reuses the event.
        float[] v = event.values.clone();
        if (last != null) {
            boolean move = false;
            for (int i = 0; i < 3; i++) {
                // For example, x going from 0.2 to 2.0 differs by 1.8, which is over 1.4, so the
                // phone counts as moving.
                move |= Math.abs(v[i] - last[i]) > MOVE;
            }
            // Only neighbouring readings are compared, so a slow drift below MOVE per reading
            // never counts as movement.
            if (move) {
                moving = true;
            } else if (moving) {
                moving = false;
                if (mCameraFocusListener != null) {
                    mCameraFocusListener.onFocus();
                }
            }
        }
        last = v;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
