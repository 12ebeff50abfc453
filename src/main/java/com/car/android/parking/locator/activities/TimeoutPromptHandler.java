package com.car.android.parking.locator.activities;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.StringIds;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Timer;

/**
 * Shows the dialog offering to switch to the radar view once its delay timer fires.
 * <p>
 * This handler refers to the host class, MainActivity.
 * </p>
 */
class TimeoutPromptHandler extends Handler {
    final MainActivity host;

    TimeoutPromptHandler(MainActivity activity, Looper looper) {
        // Must be the main looper, because handleMessage builds a dialog.
        super(looper);
        host = activity;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // The delay can outlast the activity, so no dialog is shown on a finishing activity.
        if (!host.isFinishing()) {
            new MaterialAlertDialogBuilder(host)
                    .setTitle(host.getString(StringIds.radar_prompt_title))
                    .setMessage(host.getString(StringIds.radar_prompt_message))
                    .setIcon(DrawableIds.ic_snooze_24dp)
                    .setNeutralButton(host.getString(StringIds.switch_to_radar),
                            (dialog, id) -> onPromptConfirmed(dialog, id))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Collapses the bottom sheet, switches to the radar view and schedules the follow-up dialog.
     */
    private void onPromptConfirmed(DialogInterface dialog, int id) {
        BottomSheetBehavior.from(host.bottomSheet)
                .setState(BottomSheetBehavior.STATE_COLLAPSED);
        // 10 is stored before the swap so that the stored mode and the shown fragment agree.
        AppUtils.setMapType(host, 10);
        host.showRadarFragment(host);
        host.getSupportFragmentManager().executePendingTransactions();


        // The hint dialog follows 2000 ms after the switch, on the main looper.
        Handler timeoutHandler = new TimeoutErrorHandler(this, Looper.getMainLooper());
        Timer timer = new Timer();
        timer.schedule(new ErrorDelayTask(this, timeoutHandler), 2000);
    }
}
