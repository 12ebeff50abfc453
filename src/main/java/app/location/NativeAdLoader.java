/*
 * Loads native ads for a layout, preferring an ad already cached in the shared NativeAdHolder.
 * With a cached ad, it shows that ad at once through the callback and then calls
 * AppUtils.loadNativeAd. Without one, it builds an AdLoader for MainActivity.AD_UNIT_ID, caches
 * the first ad it receives, and shows it. If that load fails, it falls back to a cached ad, if
 * any. populateAdView is the filling step: it binds the ad's headline, body, call-to-action and
 * icon to views found in the activity and registers them with the NativeAdView.
 */
package app.location;

import app.notify.AppUtils;
import app.notify.NativeAdHolder;
import app.notify.ViewIds;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.car.android.parking.locator.activities.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdLoader {

    public static void loadAd(
            @NonNull NativeAdCallback callback,
            @NonNull Activity activity,
            @NonNull ConstraintLayout nativeAdLayout,
            @NonNull NativeAdView adView
    ) {
        NativeAdHolder nativeAdHolder =
                NativeAdHolder.getInstance();

        Log.i(NativeAdCallback.logTag, "Request to load ad");

        // A cached ad is reused immediately instead of waiting for a network load.
        if (nativeAdHolder.getNativeAd() != null) {
            callback.showAd(
                    activity,
                    nativeAdHolder.getNativeAd(),
                    nativeAdLayout,
                    adView
            );

            AppUtils.loadNativeAd(
                    activity,
                    NativeAdCallback.logTag
            );
        } else {
            AdLoader.Builder builder =
                    new AdLoader.Builder(activity, MainActivity.AD_UNIT_ID);

            // The handler runs for each ad the loader delivers. The request below uses default
            // AdRequest and NativeAdOptions settings.
            builder.forNativeAd(nativeAd -> {
                        Log.i(NativeAdCallback.logTag, "Ad loaded successfully");

                        // The holder keeps only the first ad it gets. A later ad is shown but not
                        // cached, so an ad already in the holder is never replaced here.
                        if (nativeAdHolder.getNativeAd() == null) {
                            nativeAdHolder.setNativeAd(nativeAd);
                        }

                        callback.showAd(
                                activity,
                                nativeAd,
                                nativeAdLayout,
                                adView
                        );
                    })

                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // The holder was empty when this load began, so a cached ad exists
                            // here only if another load filled it meanwhile. With none, nothing is
                            // shown and the layout keeps its current visibility.
                            if (nativeAdHolder.getNativeAd() != null) {
                                callback.showAd(
                                        activity,
                                        nativeAdHolder.getNativeAd(),
                                        nativeAdLayout,
                                        adView
                                );

                                AppUtils.loadNativeAd(
                                        activity,
                                        NativeAdCallback.logTag
                                );
                            }
                        }
                    })

                    .withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    .build()
                    )
                    .build()
                    .loadAd(
                            new AdRequest
                                    .Builder()
                                    .build()
                    );
        }
    }

    public static void populateAdView(
            @NonNull NativeAdCallback callback,
            @NonNull Activity activity,
            @NonNull NativeAd nativeAd,
            @NonNull ConstraintLayout nativeAdLayout,
            @NonNull NativeAdView adView
    ) {
        // The layout is made visible before filling, so it appears even if an optional field below
        // is empty.
        nativeAdLayout.setVisibility(View.VISIBLE);

        String headline = nativeAd.getHeadline();
        String cta = nativeAd.getCallToAction();
        String body = nativeAd.getBody();
        NativeAd.Image icon =
                nativeAd.getIcon();

        TextView headlineView = activity.findViewById(ViewIds.adHeadline);
        TextView bodyTextView = activity.findViewById(ViewIds.adBody);
        ImageView iconView = activity.findViewById(ViewIds.adIcon);
        MediaView mediaView = activity.findViewById(ViewIds.adMedia);
        Button actionView = activity.findViewById(ViewIds.adCallToAction);

        // Each child view is registered with adView before setNativeAd is called at the end, so
        // the SDK has the asset views in place when the ad is attached.
        adView.setCallToActionView(actionView);
        adView.setHeadlineView(headlineView);
        adView.setMediaView(mediaView);
        adView.setBodyView(bodyTextView);

        // A null headline, body or call-to-action is passed to setText as is, which leaves that
        // text view empty.
        headlineView.setText(headline);
        bodyTextView.setText(body);
        actionView.setText(cta);

        // The icon is optional in a native ad, so its view is hidden when absent instead of
        // keeping an earlier image.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);
    }
}
