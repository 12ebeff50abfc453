/*
 * Single callback through which NativeAdLoader hands a native ad, with the layout and view to
 * fill, back to its host.
 */
package app.location;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Interface for callback after an ad is successfully loaded.
 */
public interface NativeAdCallback {
    /**
     * Tag that NativeAdLoader uses for its log messages; built once at interface initialization.
     */
    String logTag = createLogTag();

    static String createLogTag() {
        return "i";
    }

    void showAd(
            @NonNull Activity activity,
            @NonNull NativeAd nativeAd,
            @NonNull ConstraintLayout nativeAdLayout,
            @NonNull NativeAdView adView
    );
}
