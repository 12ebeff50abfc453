/*
 * One public non-final integer literal; instances hold no state.
 */
package app.notify;

public final class PluralsIds {
	public static int pluralA = 2131820564;

    public PluralsIds() {
    }
}
