/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location), whose
 * client needs the Play services app on the device. Only the members this app calls; the work is
 * done over the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Keeps the PendingIntent that transition results are sent to. No recognition runs here: a
 * transition reaches the app when that PendingIntent is sent with an ActivityTransitionResult.
 */
public class ActivityRecognitionClient {
    private static PendingIntent transitionIntent;

    ActivityRecognitionClient() {
    }

    /**
     * Ignores the request and always succeeds, with no permission check.
     */
    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent intent) {
        transitionIntent = intent;
        return Tasks.forResult(null);
    }
}
