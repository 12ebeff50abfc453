/*
 * Robolectric tests of automatic parking. They fake activity transitions by sending the
 * PendingIntent the app registered, then check the stored events and the posted notifications.
 * They also check the reminder's dismiss action, the main screen opened from a reminder, and the
 * background position search run through WorkManager. setUp turns recognition and its
 * notifications on and registers recognition, which every transition call relies on. Positions,
 * permissions and the geocoder's answer come from helpers in ParkingTest and TestApp.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.location.ActivityRecognitionHelper;
import app.location.LocationHelper;
import app.notify.AppUtils;
import app.notify.NotificationHelper;

import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.receivers.ActivityRecognitionReceiver;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import database.ParkingDatabase;
import model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Automatic parking and its notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.StreetGeocoder.class)
public class AutoParkingTest {
    /**
     * Activity type and transition codes as the Play services location API numbers them: in
     * vehicle, enter and exit.
     */
    private static final int IN_VEHICLE = 0;
    private static final int ENTER = 0;
    private static final int EXIT = 1;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
        AppUtils.setActivityRecognitionOn(app, true);
        AppUtils.setActivityRecognitionNotificationOn(app, true);
        // This registers the PendingIntent that transition looks up; without it, that lookup finds
        // nothing.
        ActivityRecognitionHelper.startActivityRecognition(app);
    }

    /** What Play services does on transitions: sends the registered PendingIntent with the result. */
    static void transition(Context ctx, int activityType, int... transitionTypes) throws Exception {
        // FLAG_NO_CREATE returns only an existing PendingIntent, so the request code and intent
        // here must match the ones the app registered.
        PendingIntent registered = PendingIntent.getBroadcast(ctx, 36, new Intent(ctx, ActivityRecognitionReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        List<ActivityTransitionEvent> events = new ArrayList<>();
        for (int transitionType : transitionTypes) {
            // All events of one call form a single batch and arrive in the order given, as in the
            // EXIT then ENTER case below.
            events.add(new ActivityTransitionEvent(activityType, transitionType, SystemClock.elapsedRealtimeNanos()));
        }
        Intent result = new Intent();
        // The result goes under the extra key that ActivityTransitionResult reads, so the receiver
        // can extract it as it would a real one.
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(events),
                result, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        registered.send(ctx, 0, result);
        // The caller reads the database only after this wait.
        RatesTest.idle();
    }

    @Test
    public void leavingTheCarParksItWithPositionAddressAndReminder() throws Exception {
        ParkingTest.grantLocation(app);
        // Position and address are set up first, so the exit has a fix to store and a street to
        // resolve.
        ParkingTest.feedPosition(app, 48.137, 11.575);
        TestApp.StreetGeocoder.answer("Marienplatz 1");
        transition(app, IN_VEHICLE, EXIT);

        Trip parked = new ParkingDatabase(app).getLastEvent(true);
        assertEquals("start_parking_auto", parked.getType());
        assertEquals(48.137, parked.getLatitude(), 1e-9);
        assertEquals("Marienplatz 1", parked.getAddress());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Any posted notification with this text passes; the reminder is not picked out by id.
        assertTrue(posted.stream().anyMatch(n -> "The parking location was saved."
                .equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
    }

    @Test
    public void transitionsMergeWithTheLatestEvents() throws Exception {
        ParkingDatabase db = new ParkingDatabase(app);
        // entering the car stops the parking
        ParkingTest.insert(app, System.currentTimeMillis() - 3600000, "start_parking_manual");
        // A start an hour ago plus this stop makes two events.
        transition(app, IN_VEHICLE, ENTER);
        assertEquals("stop_parking_auto", db.getLastEvent(false).getType());
        // entering again is the same stop
        transition(app, IN_VEHICLE, ENTER);
        // Still two events, because the second enter adds no row.
        assertEquals(2, db.getEvents().size());
        // leaving the car within two minutes of an automatic stop takes that stop back
        transition(app, IN_VEHICLE, EXIT);
        // The stop is deleted, leaving only the manual start.
        assertEquals(1, db.getEvents().size());
        assertEquals("start_parking_manual", db.getEvents().get(0).getType());
        // after a manual start, an automatic start with no newer stop is dropped, but not the rest of its batch
        transition(app, IN_VEHICLE, EXIT, ENTER);
        // EXIT is dropped and ENTER adds a stop, so the manual start plus the automatic stop make
        // two events.
        assertEquals(2, db.getEvents().size());
        assertEquals("stop_parking_auto", db.getLastEvent(false).getType());
        // with recognition off nothing is recorded
        AppUtils.setActivityRecognitionOn(app, false);
        transition(app, IN_VEHICLE, ENTER);
        // Still two events after the enter.
        assertEquals(2, db.getEvents().size());
    }

    @Test
    public void dismissActionTurnsRecognitionAndRemindersOff() throws Exception {
        // Reminder id 7; its first action is the dismiss action the test fires.
        NotificationHelper.showReminder(app, 7, "Car parked", "The parking location was saved.", false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the action's PendingIntent is what a tap on the button does.
        shadowOf(manager).getNotification(7).actions[0].actionIntent.send();
        RatesTest.idle();
        assertFalse(AppUtils.isActivityRecognitionOn(app));
        assertFalse(AppUtils.isActivityRecognitionNotificationOn(app));
    }

    @Test
    public void openingFromTheReminderOffersToFetchTheMissingPosition() {
        ParkingTest.grantLocation(app);
        ParkingTest.insert(app, System.currentTimeMillis() - 60000, "start_parking_auto");
        // These extras mark the launch as coming from a reminder for a parking that needs its
        // position saved.
        Intent fromReminder = new Intent(app, MainActivity.class).setAction("1")
                .putExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION", true)
                .putExtra("com.car.android.parking.locator.FROM_NOTIFICATION_NEED_SAVE_LOCATION", true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, fromReminder).setup().get();
        RatesTest.idle();
        assertEquals("Location not saved", TestApp.dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button is clicked, the test expects the buttonCancel view to read
        // Cancel.
        RatesTest.idle();
        assertEquals("Cancel", ParkingTest.text(a, R.id.buttonCancel));
    }

    /** An automatic parking whose position is searched in the background; returns the worker's thread pool. */
    private ExecutorService searchInBackground() {
        ParkingTest.grantLocation(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // the worker waits for its fix on a worker thread, as on a device
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // setTaskExecutor(Runnable::run) runs WorkManager's internal tasks on the calling thread,
        // while the work itself runs on the single worker thread.
        Configuration cfg = new Configuration.Builder().setExecutor(worker)
                .setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        long id = ParkingTest.insert(app, System.currentTimeMillis(), "start_parking_auto");
        // The work is enqueued for the start just inserted, by its id.
        LocationHelper.enqueueGpsPosition(app, id);
        return worker;
    }

    @Test
    public void withBackgroundLocationTheFirstFixIsSavedAndTheSearchStops() throws Exception {
        searchInBackground();
        ParkingDatabase db = new ParkingDatabase(app);
        // Feeds the same fix every 100 ms, up to 50 times or about 5 s, until the worker has saved
        // one, since its location request may start only after some delay.
        for (int i = 0; i < 50 && !db.getLastEvent(true).hasLocation(); i++) {
            Thread.sleep(100);
            ParkingTest.feedPosition(app, 48.137, 11.575);
        }
        // A different fix after the save must not change the stored position, since
        // ParkingLocationCallback saves only the first fix.
        ParkingTest.feedPosition(app, 48.2, 11.6);
        WorkInfo.State state = null;
        // Polls the unique work up to 30 times, 100 ms apart, which is about 3 s, for SUCCEEDED.
        for (int i = 0; i < 30 && state != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(100);
            RatesTest.idle();
            state = WorkManager.getInstance(app).getWorkInfosForUniqueWork(
                    "com.car.android.parking.locator.GET_GPS_POSITION_JOB_NAME").get().get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
        // Still the first fix, 48.137, not 48.2.
        assertEquals(48.137, db.getLastEvent(true).getLatitude(), 1e-9);
    }

    @Test
    public void cancelledSearchStopsWaiting() throws Exception {
        ExecutorService worker = searchInBackground();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The work is cancelled only once a location listener is registered, so the cancel hits a
        // search that is already waiting.
        TestApp.waitFor(() -> !locations.getLocationUpdateListeners().isEmpty());
        WorkManager.getInstance(app).cancelUniqueWork("com.car.android.parking.locator.GET_GPS_POSITION_JOB_NAME");
        // shutdown lets the running work finish, and awaitTermination then shows whether it ended
        // within 5 s.
        worker.shutdown();
        // the search ends at once instead of waiting out its 30 s for a failure notice
        assertTrue(worker.awaitTermination(5, TimeUnit.SECONDS));
    }
}
