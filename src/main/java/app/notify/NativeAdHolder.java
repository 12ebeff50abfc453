package app.notify;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Process-wide holder for one NativeAd value. It is null until setNativeAd is called and afterwards
 * holds only the most recently set value.
 */
public class NativeAdHolder {

    private static NativeAdHolder instance;

    private NativeAd nativeAd;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NativeAdHolder getInstance(){
        if(instance == null)
            instance = new NativeAdHolder();
        return instance;
    }

    public NativeAd getNativeAd(){
        return nativeAd;
    }

    /**
     * Replaces any earlier value. Passing null clears it.
     */
    public void setNativeAd(NativeAd nativeAd){
        this.nativeAd = nativeAd;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private NativeAdHolder() {

    }

}
