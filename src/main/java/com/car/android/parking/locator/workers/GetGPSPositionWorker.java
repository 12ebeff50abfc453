/*
 * Fetches the device position for the parking record whose id is in the input data. With fine and
 * background location permission, it runs as a foreground location task, sends updates to a
 * ParkingLocationCallback built with this worker, and polls for up to 30 seconds until
 * stopRequested is set or the work is stopped. With fine permission only, it asks once for the
 * current position and handles the answer in listeners. A found position goes through
 * saveLocationAndNotify; failures end in notifyLocationFailure.
 */
package com.car.android.parking.locator.workers;

import app.location.LocationHelper;
import app.notify.AppUtils;
import app.notify.NotificationHelper;

import callbacks.ParkingLocationCallback;

import com.car.android.parking.locator.R;

import database.ParkingDatabase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

/**
 * Worker that obtains the current GPS position for a parking event, stores it and notifies the user.
 */
public class GetGPSPositionWorker extends Worker{
    /**
     * Both are kept in fields so that the polling loop and onStopped remove the same callback
     * registration.
     */
    private FusedLocationProviderClient locationClient;
    private ParkingLocationCallback locationCallback;
    /**
     * Written through setStopRequested and read by the polling loop in doWork; volatile makes a
     * write from another thread, such as the main looper that receives updates, visible to the
     * loop.
     */
    private volatile boolean stopRequested = false;
    private final Context appContext;

    public void setStopRequested(boolean stopRequested){
        this.stopRequested = stopRequested;
    }

    public GetGPSPositionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.appContext = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        // A missing id reads as 0.
        long recordId = inputData.getLong("com.car.android.parking.locator.DATABASE_RECORD_ID",0);

        locationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        //have fine location permissions
        if (LocationHelper.hasFineLocationPermission(getApplicationContext())) {
            // Without fine location permission nothing is requested, and the work just succeeds.
            if (LocationHelper.hasBackgroundLocationPermission(getApplicationContext())) {

                // Promotes the work to a foreground task with a cancelable notification before
                // location updates start.
                setForegroundAsync(createForegroundInfo());

                try {
                    // The callback receives this worker and the record id; updates are delivered
                    // on the main looper, not on this worker thread.
                    locationCallback = new ParkingLocationCallback(getApplicationContext(), this, recordId);
                    locationClient.requestLocationUpdates(LocationHelper.createLocationRequest(), locationCallback, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // If updates cannot be requested because a permission is missing, the worker
                    // waits 5 seconds, reports failure and still returns success.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    notifyLocationFailure(recordId);
                    return ListenableWorker.Result.success();
                }

                // Wait up to 30 seconds for the callback to request a stop, or for the work to be
                // stopped
                int count = 0;
                boolean timedOutSearchForLocationUpdates = false;
                // Each pass sleeps one second and then checks for a stop. count reaches 30 only
                // after 30 passes, so the wait ends about 30 seconds in unless a stop came first.
                // An interrupted sleep just moves on to the check.
                while(true) {
                    if (count >= 30) {
                        timedOutSearchForLocationUpdates = true;
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A requested or external stop removes the updates and falls through to
                    // success without a failure notice.
                    if(stopRequested || isStopped()) {
                        locationClient.removeLocationUpdates(locationCallback);
                        break;
                    }
                    count++;
                }
                if (timedOutSearchForLocationUpdates) {
                    locationClient.removeLocationUpdates(locationCallback);
                    // stopRequested may have been set in the short gap after the last check; in
                    // that case no failure is reported.
                    if(!stopRequested) {
                        notifyLocationFailure(recordId);
                    }
                    return ListenableWorker.Result.success();
                }
            } else {
                // Without background permission a single current-location request is made: high
                // accuracy, at most 30 s of waiting, and a cached fix up to 30 s old is accepted.
                // doWork returns right after issuing it, so the listeners run later.
                CancellationTokenSource cancelableTask = new CancellationTokenSource();
                CurrentLocationRequest.Builder requestBuilder = new CurrentLocationRequest.Builder();
                locationClient.getCurrentLocation(requestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY).setDurationMillis(30000L)
                        .setGranularity(2).setMaxUpdateAgeMillis(30000L).build(), cancelableTask.getToken())
                        .addOnSuccessListener(location -> onLocationResult(recordId, location))
                        .addOnCanceledListener(() -> onLocationNotAvailable(recordId))
                        .addOnFailureListener(exception -> onLocationFailed(recordId, exception));
            }
        }
        return ListenableWorker.Result.success();
    }

    /**
     * The notification's cancel action is WorkManager's cancel intent for this work's id; channels
     * are created first so that the notification can be posted.
     */
    private ForegroundInfo createForegroundInfo() {
        // Get a pending intent for cancelling task
        PendingIntent intent = WorkManager.getInstance(appContext).createCancelPendingIntent(getId());
        NotificationHelper.createChannels(appContext, true);
        Notification  notification = NotificationHelper.buildNotification(appContext, appContext.getString(R.string.searching_location), appContext.getString(android.R.string.cancel), intent);
        int notifyId = (int)SystemClock.uptimeMillis();

        // From Android Q on, the foreground service type is declared as location.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(notifyId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }

        return new ForegroundInfo(notifyId, notification);
    }

    /**
     * A successful task can still yield a null location when no fix is available, and that case is
     * treated as a failure.
     */
    private void onLocationResult(long recordId, Location location) {
        if (location != null) {
            saveLocationAndNotify(getApplicationContext(), recordId, location);
        } else {
            notifyLocationFailure(recordId);
        }
    }

    private void onLocationNotAvailable(long recordId) {
        notifyLocationFailure(recordId);
    }

    private void onLocationFailed(long recordId, Exception exception) {
        notifyLocationFailure(recordId);
    }

    /**
     * Static so that it can be called with just a context and a record id, without a worker
     * instance. It stores the position, broadcasts a refresh, posts the found reminder if enabled,
     * then queues address resolution for the same coordinates.
     */
    public static void saveLocationAndNotify(Context applicationContext, long recordId, Location location) {
        // Once user position is obtained we update database also and we notify UI with new location
        ParkingDatabase db = new ParkingDatabase(applicationContext);
        db.updatePosition(recordId, location.getLatitude(), location.getLongitude());
        // Tell all activities there has been an update to parking events
        Intent updateParkingItems = new Intent();
        updateParkingItems.setAction("com.car.android.parking.locator.UPDATE_PARKING_EVENTS_ACTION");
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(updateParkingItems);

        // Show notification when location has been retrieved
        if (AppUtils.isActivityRecognitionNotificationOn(applicationContext.getApplicationContext())) {
            NotificationHelper.showReminder(
                    applicationContext,
                    recordId,
                    applicationContext.getString(R.string.parking_notification_title),
                    applicationContext.getString(R.string.location_found), false);
        }

        // Resolve the street address of the new position
        LocationHelper.enqueueAddressResolution(
                applicationContext,
                recordId,
                location.getLatitude(),
                location.getLongitude());
    }

    /**
     * Shows a notification that no position could be obtained.
     */
    private void notifyLocationFailure(long recordId) {
        // Nothing is shown when activity recognition notifications are off.
        if (AppUtils.isActivityRecognitionNotificationOn(getApplicationContext())) {
            NotificationHelper.showReminder(
                    getApplicationContext(),
                    recordId,
                    getApplicationContext().getString(R.string.parking_notification_title),
                    getApplicationContext().getString(R.string.location_not_found), true);
        }
    }

    @Override
    public void onStopped() {
        // Guards against a stop before any callback was registered; only the path with background
        // permission sets locationCallback.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }
}
