/*
 * Draws a ring whose coloured arc and centre number show the time left out of COUNT_DOWN_MILLIS,
 * redrawn once a second. startCountDown sets the end time and posts tick; tick redraws and either
 * reposts itself or, at the end, clears endAt and tells the listener. stopCountDown removes the
 * pending tick, so the listener is not called. endAt of 0 means idle, which draws an empty arc and
 * the number 0.
 */
package com.midelia.czxapp.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring that counts down while a taxi order waits for an answer; the listener is told when the
 * time runs out, not when the countdown is stopped.
 */
public class Circle_Count_Down_View extends View {
    /** 等待应答的时间(毫秒) */
    public static final long COUNT_DOWN_MILLIS = 120000;
    /**
     * Redraw interval in milliseconds.
     */
    private static final long TICK = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * uptimeMillis value at which the countdown ends; 0 while idle.
     */
    private long endAt = 0;
    private OnCountDownFinishListener mListener;

    public interface OnCountDownFinishListener {
        void countDownFinished();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The end is judged by the clock, not by counting ticks, so late ticks do not stretch
            // the countdown.
            if (SystemClock.uptimeMillis() >= endAt) {
                endAt = 0;
                if (mListener != null) {
                    mListener.countDownFinished();
                }
            } else {
                postDelayed(this, TICK);
            }
        }
    };

    public Circle_Count_Down_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        mListener = listener;
    }

    public void startCountDown() {
        // Drops any tick already queued so that a restart does not run two loops at once.
        removeCallbacks(tick);
        endAt = SystemClock.uptimeMillis() + COUNT_DOWN_MILLIS;
        postDelayed(tick, TICK);
    }

    public void stopCountDown() {
        removeCallbacks(tick);
        endAt = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fraction of time left, from 0 to 1: with 30,000 ms left, 30000 / 120000 = 0.25, which
        // draws a 90 degree arc and the number 30.
        float left = endAt == 0 ? 0 : Math.max(0, endAt - SystemClock.uptimeMillis()) / (float) COUNT_DOWN_MILLIS;
        oval.set(6, 6, getWidth() - 6, getHeight() - 6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawOval(oval, paint);
        paint.setColor(Color.parseColor("#ffac4a"));
        // Starting at -90 degrees puts the start of the arc at the top; a positive sweep runs
        // clockwise.
        canvas.drawArc(oval, -90, 360 * left, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(getHeight() / 4f);
        // Whole seconds left, truncated, so 29.9 s shows 29; the baseline sits a tenth of the
        // height below the centre so the text looks centred.
        canvas.drawText((int) (left * COUNT_DOWN_MILLIS / 1000) + "", getWidth() / 2f, getHeight() / 2f + getHeight() / 10f, paint);
    }
}
