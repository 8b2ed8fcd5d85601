/*
 * Runs a countdown that ticks once per second. Start() schedules a java.util.Timer task that posts
 * a message every 1000 ms to MessageHandler, which runs on the thread that built this object. Each
 * message reports the remaining seconds to the listener and lowers WaitTime, and once the count
 * drops below zero the timer is torn down and OnSuccess fires. setOnListener must be called before
 * Start, because the handler calls the listener without a null check.
 */
package com.midelia.czxapp.Util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownUtil {
    //倒计时总秒数，每秒回调一次
    private int TotalTime = 60;
    /**
     * Remaining seconds. Start resets it to TotalTime and each tick lowers it by one.
     */
    private int WaitTime = 0;

    private Timer getCodetimer;
    private OnListener OnListener = null;

    public interface OnListener {
        //等待回调
        void OnSetup(int WaitTime);

        //完成回调
        void OnSuccess();
    }

    @SuppressLint("HandlerLeak")
    Handler MessageHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    OnListener.OnSetup(WaitTime);
                    WaitTime -= 1;
                    // With TotalTime 3, OnSetup receives 3, 2, 1 and 0 over four ticks; WaitTime
                    // then becomes -1 and the countdown ends, so there are TotalTime+1 ticks.
                    if (WaitTime < 0) {
                        getCodetimer.cancel();
                        getCodetimer.purge();
                        // Clearing the field tells Start that no timer is still running.
                        getCodetimer = null;

                        OnListener.OnSuccess();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public CountDownUtil(int _TotalTime) {
        TotalTime = _TotalTime;
    }

    public void setOnListener(OnListener _OnListener) {
        OnListener = _OnListener;
    }

    public void Start() {
        WaitTime = TotalTime;

        //先停掉还在走的计时器及其已发出的消息，再重新计时
        if (getCodetimer != null) getCodetimer.cancel();
        // The task's messages never set what, so it stays 0; this drops ticks already queued by
        // the old timer, whatever their arg1.
        MessageHandler.removeMessages(0);
        getCodetimer = new Timer();
        // A zero delay makes the first tick, which reports the full TotalTime, arrive at once.
        getCodetimer.schedule(new taskgetCode(), 0, 1000);
    }

    public void Stop() {
        // The timer keeps running, so the next tick reports 0, then ends the countdown and calls
        // OnSuccess.
        WaitTime = 0;
    }

    private class taskgetCode extends TimerTask {
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.arg1 = 0;
            msg.setData(data);
            MessageHandler.sendMessage(msg);
        }
    }
}
