package app.location;

import K1.b_2;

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
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import u1.d_2;
import u1.f_2;
import u1.g_2;
import u1.m_2;

public final class NativeAdLoader {

    /**
     * If an ad is already held, it is shown at once and AppUtils.loadNativeAd is called with the
     * tag. Otherwise a new load starts here.
     */
    public static void loadAd(
            @NonNull NativeAdCallback callback,
            @NonNull Activity activity,
            @NonNull ConstraintLayout nativeAdLayout,
            @NonNull NativeAdView adView
    ) {
        NativeAdHolder nativeAdHolder =
                NativeAdHolder.getInstance();

        Log.i(NativeAdCallback.logTag, "Request to load ad");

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
            f_2.a_2 builder =
                    new f_2.a_2(activity, MainActivity.AD_UNIT_ID);

            builder.b(nativeAd -> {
                        Log.i(NativeAdCallback.logTag, "Ad loaded successfully");

                        // The first loaded ad is kept in the holder. A later one is shown but
                        // never replaces the stored ad.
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

                    .c(new d_2() {
                        // On load failure, the held ad is shown if one exists. With none held,
                        // nothing is shown and the layout keeps its current visibility.
                        @Override
                        public void e(@NonNull m_2 loadAdError) {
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

                    .d(
                            new b_2.a_2()
                                    .a()
                    )
                    .a()
                    .a(
                            new g_2
                                    .a_2()
                                    .g()
                    );
        }
    }

    /**
     * Views are looked up on the activity, not inside adView. The activity layout must therefore
     * contain all five ids, or the setText calls throw NullPointerException.
     */
    public static void populateAdView(
            @NonNull NativeAdCallback callback,
            @NonNull Activity activity,
            @NonNull com.google.android.gms.ads.nativead.a_2 nativeAd,
            @NonNull ConstraintLayout nativeAdLayout,
            @NonNull NativeAdView adView
    ) {
        nativeAdLayout.setVisibility(View.VISIBLE);

        String headline = nativeAd.c();
        String cta = nativeAd.b();
        String body = nativeAd.a();
        com.google.android.gms.ads.nativead.a_2.b_2 icon =
                nativeAd.d();

        TextView headlineView = activity.findViewById(ViewIds.viewUpperZ);
        TextView bodyTextView = activity.findViewById(ViewIds.viewUpperV);
        ImageView iconView = activity.findViewById(ViewIds.viewUpperX);
        MediaView mediaView = activity.findViewById(ViewIds.viewUpperY);
        Button actionView = activity.findViewById(ViewIds.viewUpperW);

        adView.setCallToActionView(actionView);
        adView.setHeadlineView(headlineView);
        adView.setMediaView(mediaView);
        adView.setBodyView(bodyTextView);

        headlineView.setText(headline);
        bodyTextView.setText(body);
        actionView.setText(cta);

        // With no icon, the icon view is hidden so a stale image from an earlier ad is not shown.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.a());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // setNativeAd comes after all asset views are registered on adView, so the ad is bound to
        // those views.
        adView.setNativeAd(nativeAd);
        adView.setVisibility(View.VISIBLE);
    }
}
