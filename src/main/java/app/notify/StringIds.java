package app.notify;

/**
 * The names do not follow value order; for example, the lower-case group starts below the
 * upper-case one. The fields are mutable statics, and NotificationHelper passes some of them to
 * getString.
 */
public final class StringIds {
	public static int stringUpperA = 2131886177;
    public static int stringUpperA0 = 2131886441;

    public static int stringUpperB = 2131886179;
    public static int stringUpperB0 = 2131886442;

    public static int stringUpperC = 2131886180;
    public static int stringUpperC0 = 2131886448;

    public static int stringUpperD = 2131886190;
    public static int stringUpperD0 = 2131886449;

    public static int stringUpperE = 2131886191;
    public static int stringUpperE0 = 2131886450;

    public static int stringUpperF = 2131886193;
    public static int stringUpperF0 = 2131886451;

    public static int stringUpperG = 2131886204;
    public static int stringUpperG0 = 2131886455;

    public static int stringUpperH = 2131886205;
    public static int stringUpperH0 = 2131886458;

    public static int stringUpperI = 2131886206;
    public static int stringUpperI0 = 2131886459;

    public static int stringUpperJ = 2131886207;
    public static int stringUpperJ0 = 2131886460;

    public static int stringUpperK = 2131886209;
    public static int stringUpperK0 = 2131886461;

    public static int stringUpperL = 2131886210;
    public static int stringUpperL0 = 2131886465;

    public static int stringUpperM = 2131886211;
    public static int stringUpperM0 = 2131886470;

    public static int stringUpperN = 2131886324;

    /**
     * Description of the channel created by createChannels(context, true).
     */
    public static int stringUpperO = 2131886326;

    /**
     * Name of the channel created by createChannels(context, true).
     */
    public static int stringUpperP = 2131886327;

    /**
     * Description of the channel created by createChannels(context, false). It is also the title,
     * text and expanded text of the id-0 notification in showReminder.
     */
    public static int stringUpperQ = 2131886328;

    /**
     * Name of the channel created by createChannels(context, false).
     */
    public static int stringUpperR = 2131886329;

    public static int stringUpperS = 2131886345;

    public static int stringUpperT = 2131886347;

    public static int stringUpperU = 2131886350;

    public static int stringUpperV = 2131886352;

    public static int stringUpperW = 2131886353;

    public static int stringUpperX = 2131886354;

    public static int stringUpperY = 2131886356;

    /**
     * Label of the dismiss action on every reminder.
     */
    public static int stringUpperZ = 2131886359;

    public static int stringLowerA = 2131886107;
    public static int stringLowerA0 = 2131886360;

    public static int stringLowerB = 2131886108;
    public static int stringLowerB0 = 2131886366;

    public static int stringLowerC = 2131886110;
    public static int stringLowerC0 = 2131886369;

    public static int stringLowerD = 2131886113;
    public static int stringLowerD0 = 2131886376;

    public static int stringLowerE = 2131886114;
    public static int stringLowerE0 = 2131886379;

    public static int stringLowerF = 2131886115;
    public static int stringLowerF0 = 2131886391;

    public static int stringLowerG = 2131886116;
    public static int stringLowerG0 = 2131886393;

    public static int stringLowerH = 2131886117;
    public static int stringLowerH0 = 2131886396;

    public static int stringLowerI = 2131886118;
    public static int stringLowerI0 = 2131886398;

    public static int stringLowerJ = 2131886119;
    public static int stringLowerJ0 = 2131886401;

    public static int stringLowerK = 2131886126;
    public static int stringLowerK0 = 2131886402;

    public static int stringLowerL = 2131886127;
    public static int stringLowerL0 = 2131886410;

    public static int stringLowerM = 2131886128;
    public static int stringLowerM0 = 2131886411;

    public static int stringLowerN = 2131886129;
    public static int stringLowerN0 = 2131886412;

    public static int stringLowerO = 2131886130;
    public static int stringLowerO0 = 2131886413;

    public static int stringLowerP = 2131886131;
    public static int stringLowerP0 = 2131886414;

    public static int stringLowerQ = 2131886139;
    public static int stringLowerQ0 = 2131886415;

    /**
     * Label of the second reminder action, which is shown only when needSaveLocation is true.
     */
    public static int stringLowerR = 2131886140;
    public static int stringLowerR0 = 2131886424;

    public static int stringLowerS = 2131886161;
    public static int stringLowerS0 = 2131886425;

    public static int stringLowerT = 2131886162;
    public static int stringLowerT0 = 2131886426;

    public static int stringLowerU = 2131886165;
    public static int stringLowerU0 = 2131886430;

    public static int stringLowerV = 2131886170;
    public static int stringLowerV0 = 2131886435;

    public static int stringLowerW = 2131886171;
    public static int stringLowerW0 = 2131886436;

    public static int stringLowerX = 2131886172;
    public static int stringLowerX0 = 2131886437;

    public static int stringLowerY = 2131886173;
    public static int stringLowerY0 = 2131886439;

    public static int stringLowerZ = 2131886176;
    public static int stringLowerZ0 = 2131886440;

    public StringIds() {
    }
}
