/*
 * Holds five integer literals and three values copied from the same-named R.attr members when the
 * class initializes, all public and non-final, so any code can overwrite them.
 */
package app.notify;

import com.car.android.parking.locator.R;

public final class AttrIds {
	public static int attrA = 2130968618;
    public static int attrB = 2130968708;
    public static int attrC = 2130968716;
    public static int attrD = 2130969363;
    public static int attrE = 2130969593;

    public static int action_bar_color = R.attr.action_bar_color;
    public static int navigationBarColor = R.attr.navigationBarColor;
    public static int radarTextColor = R.attr.radarTextColor;


    public AttrIds() {
    }
}
