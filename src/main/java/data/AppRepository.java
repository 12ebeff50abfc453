/*
 * Singleton that owns the app's BillingManager. As a lifecycle observer, it refreshes purchases on
 * every resume of its owner.
 */
package data;

import billing.BillingManager;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * App-wide repository tied to the main screen's lifecycle: it keeps the purchase state, and so the
 * ads setting, current whenever the screen comes back.
 */
public class AppRepository implements DefaultLifecycleObserver {
    private static AppRepository instance;

    private final BillingManager billingManager;

    private AppRepository(Application application) {
        // Creating the repository also creates and connects the billing singleton.
        billingManager = BillingManager.getInstance(application);
    }

    public static synchronized AppRepository getInstance(Application application) {
        if (instance == null) {
            instance = new AppRepository(application);
        }
        return instance;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Refreshing on each resume picks up purchase changes made while the screen was in the
        // background.
        billingManager.refreshPurchases();
    }
}
