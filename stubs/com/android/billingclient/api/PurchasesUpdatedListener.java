/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a store service that is not
 * rebuilt here. It answers unpaid: the store offers no product and holds no purchase until a test
 * adds one through the hooks on BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
