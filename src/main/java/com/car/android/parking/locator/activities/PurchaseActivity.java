/*
 * Offers an annual subscription and a one-time full version. Their prices come from product
 * details that the BillingManager singleton holds when onCreate runs, and "?" is shown when those
 * details are missing. Each button calls startPurchase, which does nothing for an owned product.
 * Otherwise it finds the product's details, builds billing parameters and launches the billing
 * flow, or shows an unavailable dialog. A shared-preference listener closes the screen whenever
 * the show_ads key changes.
 */
package com.car.android.parking.locator.activities;

import billing.BillingManager;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.StringIds;
import app.notify.ViewIds;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

/**
 * Activity that offers the in-app purchases
 */
public class PurchaseActivity extends AppCompatActivity {
    private MaterialToolbar toolbar;
    private Button annualButton;
    private Button fullVersionButton;
    private BillingManager billingManager;
    /**
     * Snapshot of the subscription details map, keyed by product id and taken once in onCreate. It
     * may be null.
     */
    private Map<String, ProductDetails> subscriptionDetails;
    /**
     * Snapshot of the in-app details map, taken once in onCreate like the subscription map. It may
     * be null.
     */
    private Map<String, ProductDetails> inAppDetails;
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so an
     * unreferenced listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private TextView annualPriceText;
    private TextView fullVersionPriceText;

    private static void onProductMissingDismissed(DialogInterface dialog, int which) {
    }

    private static void onOfferMissingDismissed(DialogInterface dialog, int which) {
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAnnualClick(View view) {
        startPurchase("carradar.annual_ads_off");
    }

    private void onFullVersionClick(View view) {
        startPurchase("carradar.full_version");
    }

    /**
     * Any change to show_ads, in either direction, finishes the screen; other keys are ignored.
     */
    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        //close the screen once the ads setting changes
        if (key.equals("show_ads")) {
            finish();
        }
    }

    private void startPurchase(String productId) {
        // An owned product skips everything below: no dialog and no billing flow.
        if (!AppUtils.hasPurchase(billingManager.subscriptionPurchases.getValue(), billingManager.inAppPurchases.getValue(), productId)) {
            // The subscription map is searched first and the in-app map second, so a null map or a
            // missing id falls through to the other map.
            Map<String, ProductDetails> detailsMap = subscriptionDetails;
            ImmutableList paramsList = null;
            ProductDetails productDetails;
            if (detailsMap != null) {
                productDetails = detailsMap.get(productId);
            } else {
                productDetails = null;
            }
            if (productDetails == null) {
                Map<String, ProductDetails> otherDetailsMap = inAppDetails;
                if (otherDetailsMap != null) {
                    productDetails = otherDetailsMap.get(productId);
                }
            }
            // With no details in either map, a dialog reports the product as unavailable and the
            // method returns.
            if (productDetails == null) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getString(StringIds.purchase_unavailable_title))
                        .setMessage(getString(StringIds.purchase_unavailable_message))
                        .setPositiveButton(android.R.string.ok, PurchaseActivity::onProductMissingDismissed)
                        .setIcon(DrawableIds.baseline_warning_24)
                        .show();
                return;
            }
            BillingFlowParams.ProductDetailsParams.Builder paramsBuilder;
            // The full version is bought without an offer token. Any other id is treated as a
            // subscription and uses the token of its first offer. With no offers, paramsList stays
            // null and the second dialog shows.
            if (productId.equals("carradar.full_version")) {
                paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                paramsList = ImmutableList.of(paramsBuilder.build());
            } else {
                //subscriptions need the token of their first offer
                List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                if (offers != null && offers.size() > 0) {
                    paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offers.get(0).getOfferToken());
                    paramsList = ImmutableList.of(paramsBuilder.build());
                }
            }
            if (paramsList == null) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getString(StringIds.purchase_unavailable_title))
                        .setMessage(getString(StringIds.purchase_unavailable_message))
                        .setPositiveButton(android.R.string.ok, PurchaseActivity::onOfferMissingDismissed)
                        .setIcon(DrawableIds.baseline_warning_24)
                        .show();
            } else {
                // The list holds exactly one product's parameters, so one purchase is launched at
                // a time.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
                BillingManager.getInstance(getApplication()).launchBillingFlow(this, flowParams);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_purchase);

        toolbar = findViewById(ViewIds.purchase_toolbar);
        toolbar.setTitle(StringIds.purchase_title);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        annualPriceText = findViewById(ViewIds.annual_price_text);
        fullVersionPriceText = findViewById(ViewIds.full_version_price_text);
        annualButton = findViewById(ViewIds.annual_button);
        fullVersionButton = findViewById(ViewIds.full_version_button);
        annualButton.setOnClickListener(this::onAnnualClick);
        fullVersionButton.setOnClickListener(this::onFullVersionClick);

        preferenceListener = this::onPreferenceChanged;
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(preferenceListener);

        billingManager = BillingManager.getInstance(getApplication());
        subscriptionDetails = billingManager.subscriptionDetails.getValue();
        inAppDetails = billingManager.inAppDetails.getValue();

        // Both prices default to "?" until product details supply a formatted price.
        String fullVersionPrice = "?";
        List<ProductDetails.SubscriptionOfferDetails> offers;
        List<ProductDetails.PricingPhase> pricingPhases;
        String annualPrice;
        // Only the first pricing phase of the first offer is shown. For an offer with two phases,
        // the second phase's price never appears.
        if (subscriptionDetails != null && subscriptionDetails.get("carradar.annual_ads_off") != null
                && (offers = subscriptionDetails.get("carradar.annual_ads_off").getSubscriptionOfferDetails()) != null
                && offers.size() > 0
                && (pricingPhases = offers.get(0).getPricingPhases().getPricingPhaseList()).size() > 0) {
            annualPrice = pricingPhases.get(0).getFormattedPrice();
        } else {
            annualPrice = "?";
        }
        annualPriceText.setText(getString(StringIds.annual_price_format, annualPrice));

        // The one-time price comes from the one-time offer details. When those are null, "?"
        // remains.
        if (inAppDetails != null && inAppDetails.get("carradar.full_version") != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                    inAppDetails.get("carradar.full_version").getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                fullVersionPrice = offerDetails.getFormattedPrice();
            }
        }
        fullVersionPriceText.setText(getString(StringIds.full_version_price_format, fullVersionPrice));
    }
}
