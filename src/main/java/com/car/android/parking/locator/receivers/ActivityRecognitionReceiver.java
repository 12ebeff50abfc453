package com.car.android.parking.locator.receivers;

import database.ParkingDatabase;

import app.location.LocationHelper;
import app.notify.AppUtils;
import app.notify.NotificationHelper;

import model.Trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.List;

/**
 * Broadcast receiver for activity transition results that records automatic parking events.
 */
public class ActivityRecognitionReceiver extends BroadcastReceiver {
    public static final String TAG = ActivityRecognitionReceiver.class.getSimpleName();

    /**
     * The window is in minutes but compared in milliseconds: 2 becomes 2 * 60 * 1000 = 120000 ms.
     * This field is public and mutable.
     */
    public static long mergeWindowMinutes = 2L;

    public static void broadcastUpdate(Context context) {
        // Tell receivers there has been an update to parking events
        Intent updateUIIntent = new Intent();
        updateUIIntent.setAction("com.car.android.parking.locator.UPDATE_PARKING_EVENTS_ACTION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateUIIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a transition result are ignored. With recognition off, the whole batch
        // is dropped.
        if (ActivityTransitionResult.hasResult(intent)) {
            if (!AppUtils.isActivityRecognitionOn(context)) {
                return;
            }
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            List<ActivityTransitionEvent> events = result.getTransitionEvents();
            for (ActivityTransitionEvent event : events) {
                Log.i(TAG, "Activity recognition event " + event.toString());
                // Only the vehicle activity (type 0) is handled: entering it (transition 0) stops
                // the parking, leaving it (transition 1) starts one.
                if (event.getActivityType() == 0) {
                    String action = "";
                    switch (event.getTransitionType()) {
                        case 0:
                            action = "stop_parking_auto";
                            break;
                        case 1:
                            action = "start_parking_auto";
                            break;
                    }
                    ParkingDatabase parkingDatabase = new ParkingDatabase(context);
                    Trip lastStart = parkingDatabase.getLastEvent(true);
                    Trip lastStop = parkingDatabase.getLastEvent(false);
                    // When the last stop is missing or not newer than the manual start, this
                    // event is dropped.
                    if (lastStart != null && lastStart.getType().equals("start_parking_manual")
                            && action.equals("start_parking_auto")) {
                        // after a manual start, an automatic start is only handled when a newer event exists
                        if (lastStop != null) {
                            if (lastStop.getTime() <= lastStart.getTime()) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }

                    // The event time counts nanoseconds since boot, so boot time in wall-clock
                    // millis is now minus elapsedRealtime. With now 1000000, elapsed 400000 and an
                    // event at 350000000000 ns, that gives 600000 + 350000 = 950000.
                    long eventTimeMillis =  System.currentTimeMillis() - SystemClock.elapsedRealtime();
                    eventTimeMillis += event.getElapsedRealTimeNanos() / 1000000; //convert to millis

                    // an automatic start shortly after an automatic stop removes that stop
                    if (action.equals("start_parking_auto")
                            && lastStop != null && lastStop.getType().equals("stop_parking_auto")
                            && eventTimeMillis >= lastStop.getTime()
                            && (eventTimeMillis - lastStop.getTime() < mergeWindowMinutes * 60 * 1000)
                            && (lastStart == null || (lastStart != null && lastStart.getTime() <= lastStop.getTime()))) {
                            parkingDatabase.deleteEvent(lastStop);
                    } else if (action.equals("stop_parking_auto")
                            && lastStart != null && lastStart.getType().equals("start_parking_auto")
                            && eventTimeMillis >= lastStart.getTime()
                            && (eventTimeMillis - lastStart.getTime() < mergeWindowMinutes * 60 * 1000)
                            && (lastStop == null || (lastStop != null && lastStop.getTime() <= lastStart.getTime()))) {
                            // if the last start is still an automatic start and stop parking activity has been observed just delete the latest event and update the ui
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android N on, notification id 0 is cancelled. Earlier versions
                            // use the event's id cast to int as the notification id.
                            NotificationHelper.cancelNotification(context, 0);
                        } else {
                            NotificationHelper.cancelNotification(context, (int)lastStart.getId());
                        }
                        // Both merge branches fall through to the single broadcastUpdate at the
                        // end of the loop body.
                        parkingDatabase.deleteEvent(lastStart);
                    } else if (action.equals("stop_parking_auto")
                            && lastStop != null && lastStop.getType().equals("stop_parking_auto")
                            && (lastStart == null || (lastStart != null && lastStart.getTime() <= lastStop.getTime()))) {
                            // if the last stop is an automatic stop and stop parking activity has been detected discard this event is duplicated
                        continue;
                    } else {
                        // The coordinates start as Trip.noCoordinate. The returned id lets the
                        // GPS lookup fill in the position later.
                        long id = parkingDatabase.insertEvent(new Trip(-1, eventTimeMillis, action, Trip.noCoordinate, Trip.noCoordinate, "", "", -1, -1.0, ""));
                            broadcastUpdate(context);

                        if (action.equals("start_parking_auto")) {
                            if (LocationHelper.hasFineLocationPermission(context)) {
                                // Without fine location permission the event keeps its placeholder
                                // coordinates.
                                LocationHelper.enqueueGpsPosition(context, id);
                            }
                        } else if (action.equals("stop_parking_auto")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                NotificationHelper.cancelNotification(context, 0);
                            }
                            // The stop time is the time of receipt, not eventTimeMillis.
                            parkingDatabase.saveStopTime(System.currentTimeMillis());
                        }
                        // Skips the second broadcast, since this branch already sent one.
                        continue;
                    }
                    broadcastUpdate(context);
                }
            }
        }
    }
}
