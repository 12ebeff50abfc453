/*
 * Holds four consecutive integer literals, 2131623936 to 2131623939, and three values copied from
 * R.menu, all public and reassignable.
 */
package app.notify;

import com.car.android.parking.locator.R;

public final class MenuIds {
	public static int menuA = 2131623936;
    public static int menuB = 2131623937;
    public static int menuC = 2131623938;
    public static int menuD = 2131623939;

    public static int addParkingRate = R.menu.add_parking_rate;
    public static int edit_option_menu = R.menu.edit_option_menu;
    public static int history = R.menu.history;


    public MenuIds() {
    }
}
