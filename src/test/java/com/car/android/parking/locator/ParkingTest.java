/*
 * Drives MainActivity through a parking: starting it and storing its position and geocoded
 * address, stopping it, cancelling and restarting the location fetch, and saving the note. It also
 * covers the permission and location-setting prompts on start, and checks isParkingStopped,
 * ParkingDatabase ordering and AppUtils.formatDuration directly. MapRadarTest reuses the static
 * helpers grantLocation, feedPosition, insert and text. Positions reach the app only through the
 * shadow LocationManager, and the main looper is idled after each action so posted work has run
 * before the checks.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.notify.AppUtils;

import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.activities.WelcomeActivity;

import database.ParkingDatabase;
import model.Trip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** Parking from the main screen: start, stop, location, note, and what happens on start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.StreetGeocoder.class)
public class ParkingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
    }

    public static void grantLocation(Application app) {
        // Fine and coarse are granted together, so a check for either permission sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void feedPosition(Context ctx, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix carries
        // current times rather than zero.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation delivers the fix to the listeners registered with the shadow
        // LocationManager. The idle afterwards runs whatever they post, so callers can check the
        // database right after this returns.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startStoresParkingPositionAndAddress() throws Exception {
        grantLocation(app);
        TestApp.StreetGeocoder.answer("Main Street 1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Start first stores a start event with no coordinates and shows a start time; the
        // position comes with a later fix.
        a.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Trip start = new ParkingDatabase(app).getLastEvent(true);
        assertEquals("start_parking_manual", start.getType());
        assertFalse(start.hasLocation());
        assertFalse(text(a, R.id.startTimeText).equals("Not available"));

        // The fix fills in the same start event with its coordinates and with the address from
        // StreetGeocoder.
        feedPosition(app, 52.52, 13.405);
        Trip parked = new ParkingDatabase(app).getLastEvent(true);
        assertEquals(52.52, parked.getLatitude(), 1e-9);
        assertEquals("Main Street 1", parked.getAddress());
        assertEquals("Main Street 1", text(a, R.id.addressText));

        // first manual start: the radar prompt, then the radar hint
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Switch to radar", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("com.car.android.parking.locator.RADAR_FRAGMENT"));
        // Waits until a dialog other than the prompt is the latest one, then requires it to be
        // showing.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Elapsed time is shown as mm:ss while under an hour, and it must have moved past 00:00.
        assertTrue(text(a, R.id.elapsedText).matches("\\d\\d:\\d\\d") && !text(a, R.id.elapsedText).equals("00:00"));
    }

    public static long insert(Context ctx, long time, String type) {
        // Builds a start or stop event with no coordinates, empty texts and -1 in the two numeric
        // fields; it returns the new row's id.
        return new ParkingDatabase(ctx).insertEvent(new Trip(-1, time, type, Trip.noCoordinate, Trip.noCoordinate,
                "", "", -1, -1.0, ""));
    }

    @Test
    public void stopFreezesElapsedTimeAndDisablesStop() throws Exception {
        // The start is 65 s back, so the stop lands at about 01:05.
        insert(app, System.currentTimeMillis() - 65000, "start_parking_manual");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.buttonStopParking).isEnabled());

        a.findViewById(R.id.buttonStopParking).performClick();
        // The second click must not store a second stop; the button is disabled after the first
        // click, so exactly two events remain.
        a.findViewById(R.id.buttonStopParking).performClick();
        assertFalse(a.findViewById(R.id.buttonStopParking).isEnabled());
        List<Trip> events = new ParkingDatabase(app).getEvents();
        assertEquals(2, events.size());
        String stoppedAfter = AppUtils.formatDuration(events.get(1).getTime() - events.get(0).getTime());
        // After 1.5 s, the shown time must still be the stop minus the start, not the time running
        // since the start.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stoppedAfter, text(a, R.id.elapsedText));
        assertTrue(stoppedAfter.startsWith("01:"));
    }

    @Test
    public void cancelButtonCancelsOrRestartsTheFetch() {
        grantLocation(app);
        // not the first manual start: no radar prompt whose timer outlives the test
        AppUtils.setFirstRunWelcome(app, false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", text(a, R.id.buttonCancel));

        // While fetching, the same button cancels, and a fix after the cancel must not reach the
        // stored parking.
        a.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update location", text(a, R.id.buttonCancel));
        feedPosition(app, 48.1, 11.5);
        assertFalse(new ParkingDatabase(app).getLastEvent(true).hasLocation());

        // Clicking "Update location" restarts the fetch. The next fix is stored, and the label
        // goes back to "Update location".
        a.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", text(a, R.id.buttonCancel));
        feedPosition(app, 48.1, 11.5);
        assertEquals(48.1, new ParkingDatabase(app).getLastEvent(true).getLatitude(), 1e-9);
        assertEquals("Update location", text(a, R.id.buttonCancel));
    }

    @Test
    public void noteIsSavedWhenTheFieldLosesFocus() {
        insert(app, System.currentTimeMillis(), "start_parking_manual");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        TextView note = a.findViewById(R.id.noteInput);
        note.requestFocus();
        note.setText("Level 2, next to the lift");
        // Moving focus to the layout makes the note field lose focus, which is when the note is
        // written to the last start event.
        a.findViewById(R.id.noteLayout).requestFocus();
        assertEquals("Level 2, next to the lift", new ParkingDatabase(app).getLastEvent(true).getNote());

        // The recreated activity shows the note read back from the database.
        a = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level 2, next to the lift", text(a, R.id.noteInput));
    }

    @Test
    public void startAsksForLocationAndOpensTheWelcomeOnce() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // On this first start, the location permission is requested with code 34 and the welcome
        // screen is opened.
        assertEquals(34, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(started(a).contains(WelcomeActivity.class.getName()));

        // refused: the app cannot work, and says so
        a.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", required.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A second launch must not open the welcome screen again.
        assertFalse(started(again).contains(WelcomeActivity.class.getName()));
    }

    public static List<String> started(Activity a) {
        List<String> names = new ArrayList<>();
        // Drains every intent started so far, oldest first. An intent with no component, such as
        // one built from an action only, is listed by its action.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void grantedLocationLeadsToBackgroundAndRecognitionPrompts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        grantLocation(app);
        // The permission is granted on the shadow first, so what the result handler checks agrees
        // with the granted result.
        a.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog background = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allow", background.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Declining the background prompt leads to a further dialog. Its positive button is
        // clicked, and only then does the recognition prompt appear.
        background.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog recognition = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Turn on", recognition.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void locationSwitchedOffAsksToResolveItAndExplainsARefusal() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With location switched off, the activity asks to resolve the setting through an intent
        // sender, using request code 5.
        assertEquals(5, shadowOf(a).getLastIntentSenderRequest().requestCode);

        // Cancelling that request leads to the same exit dialog as a refused permission.
        shadowOf(a).callOnActivityResult(5, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", required.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void parkingCountsAsStoppedFromAStopAtOrAfterItsStart() {
        // The activity is only built, not set up, because isParkingStopped is called directly.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        Trip start = new Trip(1, 1000, "start_parking_manual", 0, 0, "", "", -1, -1, "");
        // No start counts as stopped. A start with no stop, or a stop at 999 before a start at
        // 1000, is still running. A stop at exactly 1000 ends it.
        assertTrue(a.isParkingStopped(null, null));
        assertFalse(a.isParkingStopped(start, null));
        assertFalse(a.isParkingStopped(start, new Trip(2, 999, "stop_parking_manual", 0, 0, "", "", -1, -1, "")));
        assertTrue(a.isParkingStopped(start, new Trip(2, 1000, "stop_parking_manual", 0, 0, "", "", -1, -1, "")));
    }

    @Test
    public void databaseGivesTheLatestStartAndStopWhateverFollows() {
        ParkingDatabase db = new ParkingDatabase(app);
        assertNull(db.getLastEvent(true));
        long first = insert(app, 1000, "start_parking_auto");
        insert(app, 2000, "stop_parking_manual");
        long second = insert(app, 3000, "start_parking_manual");
        // Two starts share time 3000; the later insert, which has the higher id, is the one
        // returned as the latest.
        long tie = insert(app, 3000, "start_parking_auto");
        insert(app, 4000, "stop_parking_auto");
        assertTrue(second > first);
        Trip latest = db.getLastEvent(true);
        assertEquals(tie, latest.getId());
        assertEquals("", latest.getPhotoName());
        // getLastEvent(false) gives the latest stop, at 4000, even though starts come before it;
        // getEvents lists all five, oldest first.
        assertEquals(4000, db.getLastEvent(false).getTime());
        assertEquals(5, db.getEvents().size());
        assertEquals(1000, db.getEvents().get(0).getTime());
    }

    @Test
    public void elapsedTimeLeavesOutZeroHours() {
        // 999 ms truncates to 00:00. 3725000 ms is 1 h 2 min 5 s, so hours appear only when
        // non-zero. 360000000 ms is 100 h, and hours are not capped at two digits.
        assertEquals("00:00", AppUtils.formatDuration(999));
        assertEquals("01:05", AppUtils.formatDuration(65000));
        assertEquals("01:02:05", AppUtils.formatDuration(3725000));
        assertEquals("100:00:00", AppUtils.formatDuration(360000000));
    }
}
