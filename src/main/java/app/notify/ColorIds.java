/*
 * Keeps the resource ids of the status bar colour and the menu icon tint in public static fields.
 */
package app.notify;

import com.car.android.parking.locator.R;

/**
 * Mutable statics, like the other holders. AppUtils reads them when it themes a screen.
 */
public final class ColorIds {
    public static int statusBarColor = R.color.statusBarColor;
    public static int menuIconTint = R.color.menuIconTint;

    public ColorIds() {
    }
}
