/*
 * Main-looper Handler that shows a non-cancelable radar hint dialog when ErrorDelayTask posts to
 * it, 2000 ms after the radar prompt was confirmed. It reaches the activity through the host field
 * of the TimeoutPromptHandler it was given.
 */
package com.car.android.parking.locator.activities;

import app.notify.DrawableIds;
import app.notify.StringIds;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shows an informational dialog about the radar view once its delay timer fires.
 */
class TimeoutErrorHandler extends Handler {
    final TimeoutPromptHandler promptHandler;

    TimeoutErrorHandler(TimeoutPromptHandler handler, Looper looper) {
        super(looper);
        this.promptHandler = handler;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // The dialog is skipped when the host activity is already finishing, which can happen
        // during the delay.
        if (!this.promptHandler.host.isFinishing()) {

            new MaterialAlertDialogBuilder(this.promptHandler.host)
                    .setTitle(this.promptHandler.host.getString(StringIds.radar_hint_title))
                    .setMessage(this.promptHandler.host.getString(StringIds.radar_hint_message))
                    .setIcon(DrawableIds.ic_radar)
                    .setPositiveButton(android.R.string.ok, (dialog, id) ->
                            onErrorConfirmed(dialog, id))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Handles the dialog confirmation.
     */
    private static void onErrorConfirmed(DialogInterface dialog, int id) {
    }
}
