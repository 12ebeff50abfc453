package app.notify;

/**
 * Mutable statics. A reassignment is seen by every later reader.
 */
public final class StyleIds {
	public static int styleA = 2131951629;

    public static int styleB = 2131951630;

    public static int styleC = 2131951976;

    public static int styleD = 2131951977;

    public StyleIds() {
    }
}
