/*
 * Holds fifteen integer literals and eleven values copied from same-named or listed R.layout
 * members at class initialization, all public and reassignable.
 */
package app.notify;

import com.car.android.parking.locator.R;

public final class LayoutIds {
	/**
	 * layoutA through layoutJ are consecutive, 2131492892 to 2131492901, but layoutK jumps to
	 * 2131492926 and layoutN and layoutO leave further gaps, so no value follows from a neighbour.
	 */
	public static int layoutA = 2131492892;
    public static int layoutB = 2131492893;
    public static int layoutC = 2131492894;
    public static int layoutD = 2131492895;
    public static int layoutE = 2131492896;
    public static int layoutF = 2131492897;
    public static int layoutG = 2131492898;
    public static int layoutH = 2131492899;
    public static int layoutI = 2131492900;
    public static int layoutJ = 2131492901;
    public static int layoutK = 2131492926;
    public static int layoutL = 2131492927;
    public static int layoutM = 2131492928;
    public static int layoutN = 2131492989;
    public static int layoutO = 2131493010;

    /**
     * Each copy is taken once at class initialization and can later be reassigned without touching
     * its R source.
     */
    public static int activityAddParkingRate = R.layout.activity_add_parking_rate;
    public static int activityHistory = R.layout.activity_history;
    public static int activityImageView = R.layout.activity_image_view;
    public static int activity_main = R.layout.activity_main;
    public static int activity_parking_rates = R.layout.activity_parking_rates;
    public static int activity_parking_view = R.layout.activity_parking_view;
    public static int activity_preferences = R.layout.activity_preferences;
    public static int activity_purchase = R.layout.activity_purchase;
    public static int dropdownItem = R.layout.dropdown_item;
    public static int fragmentParkingRates = R.layout.fragment_parking_rates;
    public static int fragmentRadar = R.layout.fragment_radar;


    public LayoutIds() {
    }
}
