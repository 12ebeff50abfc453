/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a store service that is not
 * rebuilt here. It answers unpaid: the store offers no product and holds no purchase until a test
 * adds one through the hooks on BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A subscription has one offer with one pricing phase; an in-app product has one one-time offer.
 */
public final class ProductDetails {
    /**
     * No name, title or description exist here, unlike Play Billing's ProductDetails.
     */
    private final String productId;
    private final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productType.equals(BillingClient.ProductType.SUBS)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails() : null;
    }

    public final class SubscriptionOfferDetails {
        /**
         * Made from the product id here; Play Billing hands over the store's token.
         */
        public String getOfferToken() {
            return "offer-" + productId;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
