/*
 * Robolectric tests of the history screen and the parking details it opens. Each test starts from
 * TestApp.init and seeds ParkingDatabase with start and stop events counted back from now. It then
 * drives HistoryActivity through clicks, menus and dialogs, and reads rows back through the row,
 * rowText and rows helpers. One test calls filterEvents directly to check how each start is paired
 * with the event that follows it.
 */
package com.car.android.parking.locator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.location.PhotoStorage;

import com.car.android.parking.locator.ParkingTest;
import com.car.android.parking.locator.R;
import com.car.android.parking.locator.RatesTest;
import com.car.android.parking.locator.TestApp;
import com.google.android.material.appbar.MaterialToolbar;

import database.ParkingDatabase;
import model.PriceTier;
import model.RatePlan;
import model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** History and parking details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static final long MIN = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test, since JUnit makes a new instance for each one; every seeded time counts
     * back from it.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
    }

    private static View row(HistoryActivity history, int position) {
        RatesTest.idle();
        // RatesTest.idle is called before the lookup; a row that is not laid out gives a null
        // holder and then a NullPointerException.
        return ((RecyclerView) history.findViewById(R.id.historyList)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(HistoryActivity history, int position, int id) {
        return ((TextView) row(history, position).findViewById(id)).getText().toString();
    }

    private static int rows(HistoryActivity history) {
        return ((RecyclerView) history.findViewById(R.id.historyList)).getAdapter().getItemCount();
    }

    @Test
    public void pastParkingsOpenWithTheirDetailsAndComeBackUpdated() {
        TestApp.ownFullVersion(app);
        ParkingDatabase db = new ParkingDatabase(app);
        RatePlan plan = new RatePlan(-1, "Street", new ArrayList<>(Arrays.asList(
                new PriceTier(-1, "minutes", 2, 1, "hour", false))));
        db.insert(plan);
        long older = ParkingTest.insert(app, now - 300 * MIN, "start_parking_manual");
        Trip parked = db.getLastEvent(true);
        parked.setLatitude(52.52);
        parked.setLongitude(13.405);
        parked.setNote("Level 2");
        // getLastEvent(true) is read back only to carry the coordinates and the note, which are
        // written onto the older start's id.
        db.updateTrip(older, parked);
        db.updateAddress(older, "Main Street 1");
        ParkingTest.insert(app, now - 270 * MIN, "stop_parking_manual");
        ParkingTest.insert(app, now - 120 * MIN, "start_parking_auto");
        ParkingTest.insert(app, now - 75 * MIN, "stop_parking_auto");

        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = controller.get();
        // There are two parkings: from 300 to 270 minutes ago (30 minutes) and from 120 to 75
        // minutes ago (45 minutes). The newer one comes first, so row 0 shows 45:00 and row 1,
        // which has the address, shows 30:00.
        assertEquals(2, rows(history));
        assertEquals("45:00", rowText(history, 0, R.id.historyDuration));
        assertEquals("30:00", rowText(history, 1, R.id.historyDuration));
        assertEquals("Main Street 1", rowText(history, 1, R.id.historyAddress));

        // Opens the older parking; its details must show the manual start, the 30 minutes and the
        // data written above.
        row(history, 1).performClick();
        ActivityController<ParkingEventViewActivity> details = RatesTest.open(history, ParkingEventViewActivity.class);
        ParkingEventViewActivity view = details.get();
        assertEquals("Manual", ParkingTest.text(view, R.id.start_type_text_input));
        assertEquals("30:00", ParkingTest.text(view, R.id.elapsed_time_text_input));
        assertEquals("52.52, 13.405", ParkingTest.text(view, R.id.coordinates_text_input));
        assertEquals("Main Street 1", ParkingTest.text(view, R.id.label_text_input));
        assertEquals("Level 2", ParkingTest.text(view, R.id.note_text_input));

        view.findViewById(R.id.share_button).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and the share text ends in a
        // maps link with the stored coordinates.
        android.content.Intent share = shadowOf(view).getNextStartedActivity()
                .getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT)
                .endsWith("https://www.google.com/maps/search/?api=1&query=52.52,13.405"));

        view.findViewById(R.id.rate_button).performClick();
        ActivityController<ParkingRatesListActivity> list = RatesTest.open(view, ParkingRatesListActivity.class);
        RecyclerView plans = list.get().findViewById(R.id.parkingRatesList);
        RatesTest.idle();
        // Picks the only plan and then hands the list's result back to the details screen by hand;
        // under that plan the 30-minute parking costs 2.
        plans.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.get().finish();
        RatesTest.returnResult(view, list.get());
        assertEquals("2", ParkingTest.text(view, R.id.cost_text_input));

        // Going back returns the details screen's result to history, and row 1 must then show the
        // new cost with its currency sign.
        view.getOnBackPressedDispatcher().onBackPressed();
        RatesTest.returnResult(history, view);
        assertEquals("2 $", rowText(history, 1, R.id.historyCost));
    }

    @Test
    public void startsPairWithTheNextEvent() {
        // The activity is only built, not set up, because filterEvents needs no created activity.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).get();
        List<Trip> events = new ArrayList<>(Arrays.asList(
                trip(1, 100, "stop_parking_auto"),
                trip(2, 200, "start_parking_manual"),
                trip(3, 260, "stop_parking_manual"),
                trip(4, 300, "start_parking_auto"),
                trip(5, 350, "start_parking_manual"),
                trip(6, 400, "stop_parking_auto"),
                trip(7, 420, "stop_parking_manual"),
                trip(8, 500, "start_parking_manual")));
        // Trace: stop 1 has no start before it and gives no row. Start 2 ends at stop 3 (260 - 200
        // = 60). Start 4 ends at the next event, which is start 5 (350 - 300 = 50). Start 5 ends
        // at stop 6 (400 - 350 = 50). Stop 7 follows a stop and adds nothing. Start 8 has no later
        // event, so its time is -1. The list comes back newest first.
        List<Trip> parkings = history.filterEvents(new ArrayList<>(events));
        assertEquals(Arrays.asList(8L, 5L, 4L, 2L), parkings.stream().map(Trip::getId).collect(java.util.stream.Collectors.toList()));
        assertEquals(-1, parkings.get(0).getElapsedTime());
        assertEquals(50, parkings.get(1).getElapsedTime());
        assertEquals(50, parkings.get(2).getElapsedTime());
        assertEquals(60, parkings.get(3).getElapsedTime());
    }

    private static Trip trip(long id, long time, String type) {
        return new Trip(id, time, type, Trip.noCoordinate, Trip.noCoordinate, "", "", -1, -1, "");
    }

    @Test
    public void clearAllRemovesParkingsAndPhotos() throws Exception {
        ParkingTest.insert(app, now - 60 * MIN, "start_parking_manual");
        File photos = PhotoStorage.ensurePhotoDirectory(null, app);
        // createNewFile must return true, so the photo is new in this test; clearing must remove
        // the whole directory, not only this file.
        assertTrue(new File(photos, "carfind_photo_1.png").createNewFile());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ((MaterialToolbar) history.findViewById(R.id.historyToolbar)).getMenu()
                .performIdentifierAction(R.id.actionClearHistory, 0);
        // The menu action only shows a confirmation dialog; the clearing happens on its positive
        // button.
        RatesTest.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RatesTest.idle();
        assertTrue(new ParkingDatabase(app).getEvents().isEmpty());
        assertFalse(photos.exists());
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void selectedParkingsAreDeleted() throws Exception {
        // Two unended starts, 90 and 60 minutes ago; since rows run newest first, row 1 is the
        // older start.
        ParkingTest.insert(app, now - 90 * MIN, "start_parking_manual");
        ParkingTest.insert(app, now - 60 * MIN, "start_parking_manual");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The long click opens the selection action mode on that row; actionMode is private, so
        // reflection reads it to reach the delete item.
        row(history, 1).performLongClick();
        java.lang.reflect.Field field = HistoryActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(history)).getMenu().performIdentifierAction(R.id.actionDeleteSelected, 0);
        RatesTest.idle();
        assertEquals(1, rows(history));
        List<Trip> left = new ParkingDatabase(app).getEvents();
        assertEquals(1, left.size());
        // Only the newer start survives, which shows that the selection held the long-clicked row.
        assertEquals(now - 60 * MIN, left.get(0).getTime());
    }
}
