package app.notify;

import com.car.android.parking.locator.R;

/**
 * Mutable static. It is read at run time.
 */
public final class RawIds {
	public static int rawA = 2132082699;

    public static int preferences = R.xml.preferences;
    /**
     * Both names stand for the one dark map style.
     */
    public static int dark_map_style = R.raw.dark_map_style;
    public static int google_maps_style_json = R.raw.dark_map_style;

    public RawIds() {
    }
}
