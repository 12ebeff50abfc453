/*
 * Holds four integer literals in two consecutive pairs and four values copied from R.style, all
 * public, non-final and reassignable by any code.
 */
package app.notify;

import com.car.android.parking.locator.R;

public final class StyleIds {
	public static int styleA = 2131951629;

    public static int styleB = 2131951630;

    public static int styleC = 2131951976;

    public static int styleD = 2131951977;

    public static int darkTheme = R.style.darkTheme;
    public static int darkThemeAlt = R.style.darkThemeAlt;
    public static int lightTheme = R.style.lightTheme;
    public static int lightThemeAlt = R.style.lightThemeAlt;


    public StyleIds() {
    }
}
