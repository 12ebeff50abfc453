package com.car.android.parking.locator.behaviors;

import android.view.View;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.animation.AnimationUtils;

import java.util.List;

/**
 * Insets animation callback that keeps a view at its previous screen position when the
 * animation starts and moves it back to its laid out position while the animation runs.
 */
class ViewTranslationCallback extends WindowInsetsAnimationCompat.Callback {

    private final View view;
    /**
     * Reused on every callback instead of allocating a new array each time.
     */
    private final int[] locationBuffer = new int[2];

    private int screenTopBefore;
    private int translationOffset;

    public ViewTranslationCallback (View view) {
        // DISPATCH_MODE_STOP keeps the animation from being dispatched to this view's children.
        super(DISPATCH_MODE_STOP);
        this.view = view;
    }

    @Override
    public void onEnd (WindowInsetsAnimationCompat animation) {
        // Clears any leftover translation so the view rests at its laid-out position.
        view.setTranslationY(0f);
    }

    @Override
    public void onPrepare (WindowInsetsAnimationCompat animation) {
        // Records the view's current screen top for onStart to compare against.
        view.getLocationOnScreen(locationBuffer);
        screenTopBefore = locationBuffer[1];
    }

    @Override
    public WindowInsetsCompat onProgress (WindowInsetsCompat insets,
                                           List<WindowInsetsAnimationCompat> animations) {
        for (WindowInsetsAnimationCompat animation : animations) {
            // Only the first animation whose type bits overlap WindowInsetsCompat.Type.ime() moves
            // the view. The insets are returned unchanged in every case.
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                float translation = AnimationUtils.lerp(translationOffset, 0,
                        animation.getInterpolatedFraction());
                view.setTranslationY(translation);
                break;
            }
        }
        return insets;
    }

    @Override
    public WindowInsetsAnimationCompat.BoundsCompat onStart (WindowInsetsAnimationCompat animation,
                                                WindowInsetsAnimationCompat.BoundsCompat bounds) {
        view.getLocationOnScreen(locationBuffer);
        int screenTopAfter = locationBuffer[1];
        // For example, a top of 1500 before and 900 after gives an offset of 600. The view is
        // drawn 600 px lower, so it appears not to move.
        translationOffset = screenTopBefore - screenTopAfter;
        view.setTranslationY(translationOffset);
        return bounds;
    }
}
