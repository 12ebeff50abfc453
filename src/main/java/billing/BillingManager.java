/*
 * Holds one BillingClient for the whole app, created on the first getInstance call and connected
 * at once. When setup succeeds, it loads the details of the subscription and of the one-time
 * product into their LiveData and queries purchases of both types. New purchases reported by the
 * client are acknowledged and trigger the same query. Each purchase answer is stored in its
 * LiveData, and once both lists are known, the ads setting is made to match ownership.
 */
package billing;

import app.notify.AppUtils;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide connection to Play Billing. It keeps the product details and the purchases of both
 * product types, acknowledges new purchases, and turns ads off ("show_ads") once either product
 * is owned.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Product ids as they are configured for the app in Play; they are the keys of the detail maps
     * and what hasPurchase looks for.
     */
    public static final String ANNUAL_ADS_OFF = "carradar.annual_ads_off";
    public static final String FULL_VERSION = "carradar.full_version";

    private static BillingManager instance;

    /**
     * Each LiveData stays null until its first query answers, which is how queryPurchases tells
     * that a type has not answered yet.
     */
    public final MutableLiveData<List<Purchase>> subscriptionPurchases = new MutableLiveData<>();
    public final MutableLiveData<List<Purchase>> inAppPurchases = new MutableLiveData<>();
    public final MutableLiveData<Map<String, ProductDetails>> subscriptionDetails = new MutableLiveData<>();
    public final MutableLiveData<Map<String, ProductDetails>> inAppDetails = new MutableLiveData<>();

    private final Application application;
    private final BillingClient billingClient;

    /**
     * Only an Application is kept, so the singleton holds no screen alive.
     */
    private BillingManager(Application application) {
        this.application = application;
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    /**
     * Synchronized so that two threads asking at once still create only one client and one
     * connection.
     */
    public static synchronized BillingManager getInstance(Application application) {
        if (instance == null) {
            instance = new BillingManager(application);
        }
        return instance;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // On any other result nothing is queried, and the LiveData keep their last values.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryProductDetails(BillingClient.ProductType.SUBS, ANNUAL_ADS_OFF, subscriptionDetails);
            queryProductDetails(BillingClient.ProductType.INAPP, FULL_VERSION, inAppDetails);
            refreshPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects at once; a successful setup then runs all the queries again.
        billingClient.startConnection(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Already acknowledged purchases are skipped; the result of the acknowledgement is
                // not used.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> {
                    });
                }
            }
            // The purchases are queried again rather than taken from this callback, so both lists
            // and the ads setting come from the same source.
            refreshPurchases();
        }
    }

    /**
     * Reloads the purchases of both types; each answer updates the ads setting.
     */
    public void refreshPurchases() {
        queryPurchases(BillingClient.ProductType.SUBS, subscriptionPurchases);
        queryPurchases(BillingClient.ProductType.INAPP, inAppPurchases);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        billingClient.launchBillingFlow(activity, params);
    }

    private void queryProductDetails(String type, String productId,
                                     MutableLiveData<Map<String, ProductDetails>> target) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(type).build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (result, detailsList) -> {
            // A fresh map on every answer, keyed by product id; an empty details list gives an
            // empty map.
            Map<String, ProductDetails> details = new HashMap<>();
            for (ProductDetails productDetails : detailsList) {
                details.put(productDetails.getProductId(), productDetails);
            }
            target.setValue(details);
        });
    }

    private void queryPurchases(String type, MutableLiveData<List<Purchase>> target) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (result, purchases) -> {
                    target.setValue(purchases);
                    List<Purchase> subs = subscriptionPurchases.getValue();
                    List<Purchase> inApp = inAppPurchases.getValue();
                    // Decided once both types have answered, and written only when it changes.
                    if (subs == null || inApp == null) {
                        return;
                    }
                    boolean owned = AppUtils.hasPurchase(subs, inApp, ANNUAL_ADS_OFF)
                            || AppUtils.hasPurchase(subs, inApp, FULL_VERSION);
                    // isShowAds equal to owned means the setting disagrees with ownership. For
                    // example, owned true with ads still shown writes false, and owned false with
                    // ads off writes true.
                    if (AppUtils.isShowAds(application) == owned) {
                        AppUtils.setShowAds(application, !owned);
                    }
                });
    }
}
