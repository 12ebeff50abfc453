/*
 * Robolectric tests of the settings screen, themes, purchases and ads. The settings fragment is
 * reached only after the looper runs. choose mimics a user's pick: the change listener may veto
 * it, and only an accepted value is stored. Purchase tests use the BillingClient's test hooks to
 * add products and record purchases, then read the result through AppUtils and the purchase
 * screen. The ad tests start a parking and collapse the bottom sheet, after which the free version
 * shows the ad and the full version keeps it hidden.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.notify.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.activities.PreferencesActivity;
import com.car.android.parking.locator.activities.PurchaseActivity;
import com.car.android.parking.locator.activities.SelectMapTypeActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings, theme, purchase and ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
    }

    /**
     * The fragment is committed through posted work, so the looper must run before it can be
     * found.
     */
    private static PreferenceFragmentCompat settings(PreferencesActivity activity) {
        RatesTest.idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment);
    }

    /** What a user's choice in a drop-down does: the change listener may refuse it, else it is stored. */
    private static boolean choose(PreferenceFragmentCompat screen, String key, String value) {
        DropDownPreference pref = screen.findPreference(key);
        // A false answer means the listener vetoed the choice, and the stored value is left
        // unchanged.
        boolean accepted = pref.callChangeListener(value);
        if (accepted) {
            pref.setValue(value);
        }
        RatesTest.idle();
        return accepted;
    }

    @Test
    public void settingsChosenOnTheScreenAreWhatTheAppReads() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceFragmentCompat screen = settings(activity);
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        // The stored "imperial" choice must be read back by AppUtils as "mi".
        choose(screen, "distance_unit", "imperial");
        assertEquals("mi", AppUtils.getDistanceUnitValue(app));
        DropDownPreference currency = screen.findPreference("currency_unit");
        // The currency list is expected to hold more than 100 entries.
        assertTrue(currency.getEntryValues().length > 100);
        choose(screen, "currency_unit", "€");
        assertEquals("€", AppUtils.getCurrencyUnit(app));
    }

    @Test
    public void refusedRecognitionPermissionTurnsRecognitionOffThroughTheWarning() {
        // Recognition is switched on first, so the refusal has something to turn off.
        AppUtils.setActivityRecognitionOn(app, true);
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Request code 35 with the recognition permission denied brings up a warning dialog.
        prefs.onRequestPermissionsResult(35, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back must not close the warning; only its positive button may finish it.
        warning.onBackPressed();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RatesTest.idle();
        assertFalse(AppUtils.isActivityRecognitionOn(app));
    }

    @Test
    public void darkThemeIsPremiumAndRecreatesTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the settings screen covers the main screen
        main.pause().stop();
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // In the free version the dark theme is vetoed, a dialog explains why, and the light theme
        // stays.
        assertFalse(choose(settings(prefs), "selected_theme", "dark"));
        assertEquals("The dark theme comes with the full version.", TestApp.dialogMessage());
        assertTrue(AppUtils.isLightTheme(app));

        TestApp.ownFullVersion(app);
        // Once the full version is owned, the same choice is accepted and stored.
        assertTrue(choose(settings(prefs), "selected_theme", "dark"));
        assertFalse(AppUtils.isLightTheme(app));
        // The stopped main screen must have been recreated with the dark theme.
        assertEquals(R.style.darkTheme, (int) shadowOf(main.get()).callGetThemeResId());
    }

    @Test
    public void purchaseShowsPricesAndABoughtProductTurnsAdsOff() {
        // Registers products with the fake billing client: a subscription and a one-time product,
        // each with its price text.
        BillingClient.addProductForTest("carradar.annual_ads_off", BillingClient.ProductType.SUBS, "9,99 €");
        BillingClient.addProductForTest("carradar.full_version", BillingClient.ProductType.INAPP, "19,99 €");
        // Creating the manager starts its connection; the looper must run for the products to be
        // queried.
        billing.BillingManager.getInstance(app);
        RatesTest.idle();
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        PurchaseActivity purchase = controller.get();
        assertEquals("One year without ads: 9,99 €", ParkingTest.text(purchase, R.id.annual_price_text));
        assertEquals("Full version: 19,99 €", ParkingTest.text(purchase, R.id.full_version_price_text));

        // Recording the full-version purchase must turn ads off and close the purchase screen.
        BillingClient.recordPurchaseForTest("carradar.full_version", BillingClient.ProductType.INAPP);
        RatesTest.idle();
        assertFalse(AppUtils.isShowAds(app));
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void withoutProductsPricesAreUnknownAndBuyingIsUnavailable() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        RatesTest.idle();
        // With no products registered, the price shows as "?".
        assertEquals("Full version: ?", ParkingTest.text(purchase, R.id.full_version_price_text));
        purchase.findViewById(R.id.full_version_button).performClick();
        RatesTest.idle();
        assertEquals("This product cannot be bought right now.", TestApp.dialogMessage());
        // The refused purchase leaves ads on.
        assertTrue(AppUtils.isShowAds(app));
    }

    private MainActivity parkAndCollapse() {
        // not the first manual start: no radar prompt whose timer outlives the test
        AppUtils.setFirstRunWelcome(app, false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RatesTest.idle();
        a.findViewById(R.id.buttonStart).performClick();
        RatesTest.idle();
        // Collapsing the sheet is what makes the free version show its ad.
        BottomSheetBehavior.from(a.findViewById(R.id.bottomSheet)).setState(BottomSheetBehavior.STATE_COLLAPSED);
        RatesTest.idle();
        return a;
    }

    @Test
    public void freeVersionShowsTheAdWhenTheSheetCollapses() {
        MainActivity a = parkAndCollapse();
        assertEquals(View.VISIBLE, a.findViewById(R.id.adPlaceholder).getVisibility());
        // "Test ad" is the headline the test ad supplies.
        assertEquals("Test ad", ParkingTest.text(a, R.id.ad_headline));

        SelectMapTypeActivity types = Robolectric.buildActivity(SelectMapTypeActivity.class).setup().get();
        RatesTest.idle();
        // The map type screen also shows an ad in the free version.
        assertEquals(View.VISIBLE, types.findViewById(R.id.ad_container).getVisibility());
        assertEquals("Test ad", ParkingTest.text(types, R.id.ad_headline));
    }

    @Test
    public void paidVersionKeepsTheAdHidden() {
        TestApp.ownFullVersion(app);
        MainActivity a = parkAndCollapse();
        // With the full version the placeholder stays gone even after the sheet collapses.
        assertEquals(View.GONE, a.findViewById(R.id.adPlaceholder).getVisibility());
    }

    @Test
    public void currencyNamesThatAreNoMoneyAreRejected() {
        // Currency names are checked by name; "Gold" and test or fund codes do not count as money.
        assertTrue(AppUtils.isValidCurrency("Euro"));
        assertFalse(AppUtils.isValidCurrency("Gold"));
        assertFalse(AppUtils.isValidCurrency("Testing Currency Code"));
        assertFalse(AppUtils.isValidCurrency("Bolivian Mvdol (BOV)"));
    }

    @Test
    public void aPurchaseIsFoundInEitherList() {
        BillingClient.recordPurchaseForTest("carradar.full_version", BillingClient.ProductType.INAPP);
        billing.BillingManager manager = billing.BillingManager.getInstance(app);
        RatesTest.idle();
        // A purchase counts if it is in either list, and either list may be null.
        assertTrue(AppUtils.hasPurchase(null, manager.inAppPurchases.getValue(), "carradar.full_version"));
        assertTrue(AppUtils.hasPurchase(manager.inAppPurchases.getValue(), null, "carradar.full_version"));
        // The annual product was never bought, so neither list holds it.
        assertFalse(AppUtils.hasPurchase(manager.subscriptionPurchases.getValue(), manager.inAppPurchases.getValue(),
                "carradar.annual_ads_off"));
        // Searching a null list finds nothing.
        assertNull(AppUtils.findPurchase(null, "carradar.full_version"));
    }

    @Test
    public void themeFollowsTheChoiceAndTheScreen() {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The settings screen uses the "Alt" variant of the light theme and the app's status bar
        // color.
        assertEquals(R.style.lightThemeAlt, (int) shadowOf(prefs).callGetThemeResId());
        assertEquals(ContextCompat.getColor(app, R.color.statusBarColor), prefs.getWindow().getStatusBarColor());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.lightTheme, (int) shadowOf(main).callGetThemeResId());
        assertEquals(-1, main.getWindow().getStatusBarColor());

        // Stored straight in the default preferences, so only activities created afterwards read
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_theme", "dark").apply();
        assertEquals(R.style.darkThemeAlt,
                (int) shadowOf(Robolectric.buildActivity(PreferencesActivity.class).setup().get()).callGetThemeResId());
        // In the dark theme the main screen's navigation bar color differs from -1.
        assertNotEquals(-1, Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getNavigationBarColor());
    }
}
