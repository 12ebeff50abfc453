/*
 * Three public non-final integer literals; instances hold no state.
 */
package app.notify;

public final class BoolIds {
	public static int routeColor = 2131099736;
    public static int boolB = 2131099739;
    public static int boolC = 2131099741;

    public BoolIds() {
    }
}
