/*
 * Resets shared app state before each Robolectric test and gives tests helpers around it. init
 * must run first in every test: it installs a WorkManager whose executors run tasks on the calling
 * thread, nulls cached singletons, empties the billing stub, marks the active network validated
 * and clears StreetGeocoder's answer. StreetGeocoder is a Geocoder shadow whose one static list
 * answers every instance, so tests set it through answer. The other helpers run the main looper,
 * grant the full version, read the latest dialog and save a view as a PNG.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The host's part in tests: a WorkManager that runs work inline (work-testing is not served),
 * fresh app-wide singletons for each test, and screenshots.
 */
public final class TestApp {
    private TestApp() {
    }

    public static void init(Context ctx) throws Exception {
        // Runnable::run executes each task at once on the thread that hands it over, rather than
        // on a background pool.
        Configuration cfg = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        // Robolectric keeps static fields between tests; the app's singletons belong to one run.
        for (Class<?> c : new Class<?>[]{billing.BillingManager.class, data.AppRepository.class, app.notify.NativeAdHolder.class,
                LocalBroadcastManager.class}) {
            // LocalBroadcastManager keeps its singleton in mInstance and the app's classes keep
            // theirs in instance; a class without that field makes getDeclaredField throw
            // NoSuchFieldException, and init fails.
            java.lang.reflect.Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        BillingClient.resetForTest();
        // a validated network, as WorkManager's network constraint wants
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to whatever network is active, so a check of that network
        // finds both INTERNET and VALIDATED.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        StreetGeocoder.addresses = Collections.emptyList();
    }

    /**
     * The geocoder every Geocoder in the app asks (Robolectric's own keeps addresses per instance):
     * it answers with the street address a test gives.
     */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * The list is static, so one answer serves every Geocoder instance; while it is empty, no
         * address is found.
         */
        static List<Address> addresses = Collections.emptyList();

        public static void answer(String line) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            addresses = Collections.singletonList(address);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored, so every lookup gets the same list.
            return addresses;
        }
    }

    /**
     * Lets the app's timer threads run (they post to the main looper) until the condition holds,
     * for at most ten seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 100 rounds with a 100 ms sleep give the ten seconds. Idling before each check runs the
        // tasks already posted to the main looper, so work that is already queued ends the wait
        // without a sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("waited in vain");
    }

    /** The user owns the full version: the store holds the purchase, and ads are off as it makes them. */
    public static void ownFullVersion(Context ctx) {
        // The billing stub posts onPurchasesUpdated to every client connected since init; clients
        // made later find the purchase through queryPurchasesAsync.
        BillingClient.recordPurchaseForTest("carradar.full_version", BillingClient.ProductType.INAPP);
        app.notify.AppUtils.setShowAds(ctx, false);
    }

    /** The title and the message of the dialog shown last. */
    public static String dialogTitle() {
        // Throws if no dialog has been shown or if the latest dialog lacks the AppCompat title
        // view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void screenshot(View v, String name) throws Exception {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        // The path resolves against the working directory. The result of mkdirs is not checked, so
        // an existing folder is fine, and a file with the same name is overwritten.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
