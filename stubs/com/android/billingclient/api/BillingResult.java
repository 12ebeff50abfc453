/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a store service that is not
 * rebuilt here. It answers unpaid: the store offers no product and holds no purchase until a test
 * adds one through the hooks on BillingClient.
 */
package com.android.billingclient.api;

/**
 * Unlike Play Billing's class, there is no debug message or builder.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
