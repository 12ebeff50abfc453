/*
 * Coordinator behavior that reacts to the vertical nested scrolling of a sibling: a consumed
 * downward scroll hides the child when it is a FloatingActionButton, and a consumed upward scroll
 * shows it again.
 */
package com.car.android.parking.locator.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Behavior that hides a {@link FloatingActionButton} while the content scrolls down and shows
 * it again when the content scrolls up.
 */
public class ScrollAnimationFAB<V extends View> extends CoordinatorLayout.Behavior<V> {

    public ScrollAnimationFAB() {
    }

    /**
     * This constructor is what lets the behavior be named in a layout's layout_behavior attribute.
     */
    public ScrollAnimationFAB(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        // Only a pure vertical axis mask is accepted; returning false means this scroll is never
        // passed to onNestedScroll.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                               int[] consumed) {

        if (dyConsumed > 0 && child instanceof FloatingActionButton) {
            if(child.getVisibility() == View.VISIBLE) {
                ((FloatingActionButton) child).hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        super.onHidden(fab);
                        // INVISIBLE keeps the button's space in the layout once the hide animation
                        // ends.
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } else if (dyConsumed < 0 && child instanceof FloatingActionButton) {
            // Both INVISIBLE and GONE count as hidden here, so show runs only while the button is
            // not already visible.
            if(child.getVisibility()  != View.VISIBLE) {
                ((FloatingActionButton) child).show();
            }
        }
    }
}
