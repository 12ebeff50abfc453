/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is
 * not rebuilt here. The loader hands over one plain placeholder ad so that the app's ad code runs.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * The placeholder ad: fixed texts and no icon.
 */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public String getHeadline() {
        // Fixed text here; the SDK returns the loaded ad's headline.
        return "Test ad";
    }

    public String getBody() {
        return "A placeholder for the ad service";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }
}
