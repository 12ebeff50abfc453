/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a store service that is not
 * rebuilt here. It answers unpaid: the store offers no product and holds no purchase until a test
 * adds one through the hooks on BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Only two of Play Billing's response codes are defined.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds, posted to the main looper; Play Billing can fail it or call
     * onBillingServiceDisconnected, which this stub never does.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (clients) {
            clients.add(this);
        }
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            for (ProductDetails product : products) {
                if (product.getProductId().equals(wanted.productId) && product.getProductType().equals(wanted.productType)) {
                    found.add(product);
                }
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * No purchase screen exists here: the flow answers that billing is unavailable.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No PurchasesUpdatedListener call follows, whereas Play Billing reports the flow's
        // outcome through it.
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    // Hooks for tests only: what the store offers, and a purchase the user made.

    public static void addProductForTest(String productId, String productType, String formattedPrice) {
        products.add(new ProductDetails(productId, productType, formattedPrice));
    }

    public static void recordPurchaseForTest(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType);
        purchases.add(purchase);
        List<BillingClient> live;
        synchronized (clients) {
            live = new ArrayList<>(clients);
        }
        List<Purchase> update = new ArrayList<>();
        update.add(purchase);
        for (BillingClient client : live) {
            client.main.post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), update));
        }
    }

    public static void resetForTest() {
        products.clear();
        purchases.clear();
        synchronized (clients) {
            clients.clear();
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing records the setting, and its build() throws without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here; Play Billing's build() throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
