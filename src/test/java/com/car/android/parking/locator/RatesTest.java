/*
 * Robolectric tests of rate plans and parking cost, plus helpers the other test classes share.
 * idle runs queued main-looper work. open and returnResult walk activity launches and results by
 * hand, because Robolectric does not start a child activity or send its result back on its own.
 * The end-to-end test adds a plan through the list and form screens, returns to the main screen
 * and checks the cost. The other tests call RatePlan and PriceTier directly, cover form validation
 * and deleting a plan that a parking still uses.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.notify.AppUtils;

import com.car.android.parking.locator.activities.AddParkingRateActivity;
import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.activities.ParkingRatesListActivity;
import com.google.android.material.appbar.MaterialToolbar;

import database.ParkingDatabase;
import model.PriceTier;
import model.RatePlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Rates and the parking cost. */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
    }

    /**
     * Runs every task now queued on the main looper; tests call it after each action that posts
     * work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Opens the activity a launcher started, the way the system would. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Started intents are consumed in order. Those with no component, or aimed at another
        // class, are skipped until one targets cls.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivityForResult().intent;
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName()));
        // The found intent is passed to setup, so the activity sees its extras; setup runs create,
        // start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Hands a finished child's result back to the activity that started it. */
    public static void returnResult(Activity from, Activity child) {
        // Delivers the child's starting intent, result code and result data to the parent's result
        // handler.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * The same fractions flag is used for both tiers.
     */
    static RatePlan twoTierPlan(boolean fractions) {
        // first hour at 3 per hour, then 1 per hour
        return new RatePlan(-1, "Garage", new ArrayList<>(Arrays.asList(
                new PriceTier(-1, "minutes", 1, 1, "hour", fractions),
                new PriceTier(1, "hour", 3, 1, "hour", fractions))));
    }

    @Test
    public void addedPlanChosenForTheParkingGivesItsCost() throws Exception {
        TestApp.ownFullVersion(app);
        // Started 90 minutes ago: the first hour costs 3 and the remaining half hour at 1 per hour
        // costs 0.5, giving the 3.5 checked below.
        ParkingTest.insert(app, System.currentTimeMillis() - 90 * 60000L, "start_parking_manual");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.buttonRates).performClick();
        // The list screen will cover the main screen, so main goes through pause and stop.
        main.pause().stop();
        ActivityController<ParkingRatesListActivity> list = open(main.get(), ParkingRatesListActivity.class);

        list.get().findViewById(R.id.add_fab).performClick();
        ActivityController<AddParkingRateActivity> add = open(list.get(), AddParkingRateActivity.class);
        type(add.get(), R.id.rateNameInput, "Garage");
        type(add.get(), R.id.firstFeeInput, "1");
        type(add.get(), R.id.secondAmountInput, "1");
        type(add.get(), R.id.secondFeeInput, "3");
        // Saving with valid input must finish the form; its result is then handed back to the
        // list.
        add.get().saveAndFinish();
        assertTrue(add.get().isFinishing());
        returnResult(list.get(), add.get());

        list.get().finish();
        returnResult(main.get(), list.get());
        // Bringing main back to the foreground makes it reload the parking and its chosen plan.
        main.restart().start().resume();
        // The cost is shown only after work that may finish later, so the test waits for it to
        // appear.
        TestApp.waitFor(() -> main.get().findViewById(R.id.costText).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Rate: Garage", ParkingTest.text(main.get(), R.id.rateText));
        assertEquals("3.5 $", ParkingTest.text(main.get(), R.id.costText));
        assertEquals(3.5, new ParkingDatabase(app).getLastEvent(true).getCost(), 0.01);
    }

    @Test
    public void freeVersionShowsThePremiumDialogInstead() {
        // No full version is granted here, so the rates button counts as a premium feature.
        ParkingTest.insert(app, System.currentTimeMillis(), "start_parking_manual");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonRates).performClick();
        idle();
        assertEquals("Premium feature", TestApp.dialogTitle());
        // The rates list must never have been started.
        assertFalse(ParkingTest.started(a).contains(ParkingRatesListActivity.class.getName()));
    }

    @Test
    public void costBillsTheSecondTierFirstThenTheFirst() {
        RatePlan one = new RatePlan(-1, "Street", new ArrayList<>(Arrays.asList(
                new PriceTier(-1, "minutes", 2, 30, "minutes", false))));
        // 2 per 30 minutes, no fractions. 45 minutes starts two periods (2 × 2 = 4); exactly 30
        // minutes is one period (2).
        assertEquals(4, one.calculateCost(45 * 60000L), 1e-9);
        assertEquals(2, one.calculateCost(30 * 60000L), 1e-9);
        // One hour falls wholly in the one-hour tier: 3.
        assertEquals(3, twoTierPlan(false).calculateCost(HOUR), 1e-9);
        // One extra minute without fractions is billed as a whole hour of the open tier: 3 + 1 =
        // 4.
        assertEquals(4, twoTierPlan(false).calculateCost(HOUR + 60000L), 1e-9);
        // With fractions, the half hour after the first hour costs half of 1: 3 + 0.5.
        assertEquals(3 + 0.5, twoTierPlan(true).calculateCost(HOUR + HOUR / 2), 1e-9);
        // A plan with no tiers costs 0 for any duration.
        assertEquals(0, new RatePlan(-1, "none", new ArrayList<>()).calculateCost(HOUR), 1e-9);
    }

    @Test
    public void tierUnitsAndLabels() {
        PriceTier tier = new PriceTier(2, "day", 5, 1, "hour", false);
        // Length 2 in "day" units is 2 × 24 hours in milliseconds.
        assertEquals(2 * 24 * HOUR, tier.getLengthMillis());
        // An unknown unit such as "week" yields -1, not a length.
        assertEquals(-1, tier.toMillis(1, "week"));
        // A period of 0 gives 0 units instead of a division by zero.
        assertEquals(0, new PriceTier(-1, "minutes", 1, 0, "minutes", true).calculateUnits(HOUR), 1e-9);
        // The label is looked up from the "day_" prefix: singular for 1, plural for 3.
        assertEquals("day", tier.getUnitLabel(app, 1, "day_"));
        assertEquals("days", tier.getUnitLabel(app, 3, "day_"));
        assertEquals("2 days, 5 $ per hour", tier.describe(app));
        // formatPeriodCost with false gives the period text only, no amount.
        assertEquals("per 30 minutes", new PriceTier(-1, "minutes", 1, 30, "minutes", true).formatPeriodCost(app, false));
    }

    @Test
    public void emptyFeeOrPeriodKeepsTheRateScreenOpen() {
        // A fresh form has no fee, so saving must show a dialog and leave the screen open.
        AddParkingRateActivity add = Robolectric.buildActivity(AddParkingRateActivity.class).setup().get();
        add.saveAndFinish();
        idle();
        assertFalse(add.isFinishing());
        assertEquals("Enter the fee.", TestApp.dialogMessage());

        type(add, R.id.firstFeeInput, "2");
        // With the fee filled in, an empty period is the next thing checked.
        type(add, R.id.firstPeriodInput, "");
        add.saveAndFinish();
        idle();
        assertFalse(add.isFinishing());
        assertEquals("Enter the period.", TestApp.dialogMessage());
    }

    @Test
    public void deletedPlanLeavesTheListButNotTheParking() {
        ParkingDatabase db = new ParkingDatabase(app);
        RatePlan plan = twoTierPlan(true);
        // insert returns the new row id, which is stored back so the parking can point to it.
        plan.setPlanId(db.insert(plan));
        long parking = ParkingTest.insert(app, System.currentTimeMillis(), "start_parking_manual");
        model.Trip trip = db.getLastEvent(true);
        trip.setPlanId(plan.getPlanId());
        // Links the running parking to the plan.
        db.updateTrip(parking, trip);

        ParkingRatesListActivity list = Robolectric.buildActivity(ParkingRatesListActivity.class,
                new Intent(app, ParkingRatesListActivity.class)
                        .putExtra("com.car.android.parking.locator.PARKING_RATE_DB_ID", plan.getPlanId())).setup().get();
        idle();
        ((MaterialToolbar) list.findViewById(R.id.rates_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_delete, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.getAll().isEmpty());
        // The plan is gone from the table, yet the parking still resolves its plan by name.
        assertEquals("Garage", db.getLastEvent(true).findPlan(app).getPlanName());
        list.finish();
        // After deleting the selected plan, the list returns no selected plan.
        assertNull(shadowOf(list).getResultIntent().getParcelableExtra(
                "com.car.android.parking.locator.PARKING_RATE_SELECTED_RESULT"));
    }
}
