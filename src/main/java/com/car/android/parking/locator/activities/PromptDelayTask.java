/*
 * Timer task scheduled on MainActivity's first manual parking start; when it fires it posts
 * message 1 to its Handler, which shows the radar prompt on the main thread.
 */
package com.car.android.parking.locator.activities;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Delay timer that triggers the radar view prompt.
 */
class PromptDelayTask extends TimerTask {
    final MainActivity host;
    final Handler handler;

    PromptDelayTask(MainActivity activity, Handler handler) {
        this.host = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.obtainMessage(1).sendToTarget();
    }
}
