/*
 * Keeps ids as public non-final statics, some as integer literals and some copied from same-named
 * or listed R.drawable members when the class initializes. NotificationHelper reads smallIcon,
 * largeIcon, deleteIcon and snoozeIcon each time it builds a notification, so reassigning one
 * changes the next notification built.
 */
package app.notify;

import com.car.android.parking.locator.R;

public final class DrawableIds {
	public static int drawableA = 2131230888;
    public static int drawableB = 2131230889;
    public static int drawableC = 2131230891;
    public static int drawableD = 2131230893;
    /**
     * A literal, not tied to the R.drawable.baseline_warning_24 value that alertIcon, dialogIcon
     * and permissionDialogIcon all copy; those three start out equal, but assigning one leaves the
     * others unchanged.
     */
    public static int baseline_warning_24 = 2131230900;
    /**
     * Icon of the save-location action that showReminder adds only when needSaveLocation is true;
     * deleteIcon below marks the turn-off action every reminder carries.
     */
    public static int snoozeIcon = 2131230913;
    public static int deleteIcon = 2131230918;
    public static int drawableH = 2131230919;
    public static int drawableI = 2131230924;
    public static int drawableJ = 2131230928;
    public static int drawableK = 2131230934;
    public static int drawableL = 2131230935;
    /**
     * Small icon of every notification NotificationHelper builds: the ongoing one, each reminder
     * and the group summary.
     */
    public static int smallIcon = 2131230943;
    public static int parkingMarkerIcon = 2131230955;
    public static int drawableO = 2131231020;
    /**
     * showReminder decodes this with BitmapFactory.decodeResource once per call and sets the
     * Bitmap as the large icon of both the reminder and the summary.
     */
    public static int largeIcon = 2131231022;
    public static int drawableQ = 2131231024;
    public static int drawableR = 2131231025;
    public static int drawableS = 2131231026;
    public static int drawableT = 2131231027;
    public static int drawableU = 2131231028;

    public static int activityRecognitionIcon = R.drawable.activity_recognition_icon;
    public static int alertIcon = R.drawable.baseline_warning_24;
    public static int baseline_local_parking_24 = R.drawable.baseline_local_parking_24;
    public static int carAccelAppIconDark = R.drawable.car_accel_app_icon_dark;
    public static int carServiceAppIconDark = R.drawable.car_service_app_icon_dark;
    public static int dialogIcon = R.drawable.baseline_warning_24;
    public static int ic_cancel = R.drawable.ic_cancel;
    public static int ic_error = R.drawable.ic_error;
    public static int ic_find_location = R.drawable.ic_find_location;
    public static int ic_radar = R.drawable.ic_radar;
    public static int ic_radar_active = R.drawable.ic_radar_active;
    public static int ic_radar_inactive = R.drawable.ic_radar_inactive;
    public static int ic_snooze_24dp = R.drawable.ic_snooze_24dp;
    public static int markerDark = R.drawable.marker_dark;
    public static int markerLight = R.drawable.marker_light;
    public static int permissionDialogIcon = R.drawable.baseline_warning_24;
    public static int pillTrackerAppIconDark = R.drawable.pill_tracker_app_icon_dark;
    public static int radarBackground = R.drawable.radar_background;
    public static int radarDark = R.drawable.radar_dark;
    public static int radarLight = R.drawable.radar_light;


    public DrawableIds() {
    }
}
