/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is
 * not rebuilt here. The loader hands over one plain placeholder ad so that the app's ad code runs.
 */
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
