/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is
 * not rebuilt here. The loader hands over one plain placeholder ad so that the app's ad code runs.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
