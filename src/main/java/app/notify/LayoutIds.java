package app.notify;

/**
 * Mutable statics. The values are mostly consecutive but jump after layoutJ and layoutM, so do not
 * compute one from a neighbour.
 */
public final class LayoutIds {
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

    public LayoutIds() {
    }
}
