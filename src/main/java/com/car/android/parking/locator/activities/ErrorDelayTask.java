/*
 * Timer task that, when its Timer fires, posts message 1 to the given Handler, so the dialog work
 * moves from the Timer thread onto that Handler's looper.
 */
package com.car.android.parking.locator.activities;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Delay timer that triggers the radar information dialog.
 */
class ErrorDelayTask extends TimerTask {
    final TimeoutPromptHandler promptHandler;
    final Handler handler;

    ErrorDelayTask(TimeoutPromptHandler promptHandler, Handler handler) {
        this.promptHandler = promptHandler;
        this.handler = handler;
    }

    public void run() {
        handler.obtainMessage(1).sendToTarget();
    }
}
