package app.notify;

/**
 * Mutable statics. NotificationHelper reads smallIcon, largeIcon, deleteIcon and snoozeIcon when
 * it builds notifications.
 */
public final class DrawableIds {
	public static int drawableA = 2131230888;
    public static int drawableB = 2131230889;
    public static int drawableC = 2131230891;
    public static int drawableD = 2131230893;
    public static int drawableE = 2131230900;
    /**
     * Icon for the second action in showReminder, which is added only when needSaveLocation is
     * true.
     */
    public static int snoozeIcon = 2131230913;
    /**
     * Icon for the dismiss action in every reminder.
     */
    public static int deleteIcon = 2131230918;
    public static int drawableH = 2131230919;
    public static int drawableI = 2131230924;
    public static int drawableJ = 2131230928;
    public static int drawableK = 2131230934;
    public static int drawableL = 2131230935;
    /**
     * Passed to every notification that NotificationHelper builds, including the one from
     * buildNotification.
     */
    public static int smallIcon = 2131230943;
    public static int drawableN = 2131230955;
    public static int drawableO = 2131231020;
    /**
     * Decoded into a Bitmap once per showReminder call and reused for both notifications it posts.
     */
    public static int largeIcon = 2131231022;
    public static int drawableQ = 2131231024;
    public static int drawableR = 2131231025;
    public static int drawableS = 2131231026;
    public static int drawableT = 2131231027;
    public static int drawableU = 2131231028;

    public DrawableIds() {
    }
}
