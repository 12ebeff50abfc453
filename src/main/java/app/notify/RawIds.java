package app.notify;

/**
 * Mutable static. It is read at run time.
 */
public final class RawIds {
	public static int rawA = 2132082699;

    public RawIds() {
    }
}
