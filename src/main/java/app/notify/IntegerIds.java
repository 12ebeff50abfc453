/*
 * Two public non-final integer literals; instances hold no state.
 */
package app.notify;

public final class IntegerIds {
	public static int intA = 2130903041;
    public static int intB = 2130903043;

    public IntegerIds() {
    }
}
