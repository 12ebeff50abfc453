/*
 * Handles the notification action that turns off both activity recognition and its notifications,
 * then removes the notification that carried the action.
 */
package com.car.android.parking.locator.receivers;

import app.notify.AppUtils;
import app.notify.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 *
 * A {@link BroadcastReceiver} for the notification action that turns off activity recognition
 * and its notifications.
 *
 */
public class NotificationActionReceiver extends BroadcastReceiver{
    public static final String TAG = NotificationActionReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents with any other action are ignored.
        if(intent != null && intent.getAction().equals("com.car.android.parking.locator.action.OPERATION_DISABLE_NOTIFICATIONS_ACTION")) {
            Log.i(TAG, "Received broadcast for action " + intent.getAction());
            // A missing id extra reads as 0.
            long noteId = intent.getLongExtra("com.car.android.parking.locatorFROM_NOTIFICATION_ID", 0);
            AppUtils.setActivityRecognitionOn(context, false);
            AppUtils.setActivityRecognitionNotificationOn(context, false);
            // Below Android N the notification is cancelled by the id from the extra, cast to int;
            // from N on, notification id 0 is cancelled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                NotificationHelper.cancelNotification(context, (int)noteId);
            else
                NotificationHelper.cancelNotification(context, 0);
        }
    }
}
