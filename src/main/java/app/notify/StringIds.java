/*
 * Keeps ids as public non-final statics: integer literals, named mostly by letter series with a
 * few descriptive names, and a block copied from R.string when the class initializes.
 * NotificationHelper passes six of them to Context.getString whenever it creates a channel or
 * posts a reminder, so channel names and descriptions and both reminder action labels are read
 * from here at call time. Reassigning one of those six changes the text of the next channel or
 * reminder built, and an id with no matching string resource makes getString throw
 * Resources.NotFoundException.
 */
package app.notify;

import com.car.android.parking.locator.R;

public final class StringIds {
	/**
	 * Literal values rise within each series and the series do not overlap: stringLowerA to
	 * stringLowerZ run 2131886107 to 2131886176, the upper series from stringUpperA at 2131886177
	 * to notificationActionTurnOff at 2131886359, the 0-suffixed lower series 2131886360 to
	 * 2131886440, and the 0-suffixed upper series 2131886441 to 2131886470. Every literal is
	 * therefore distinct, and a pair written side by side, such as stringUpperA and stringUpperA0,
	 * is far apart in value.
	 */
	public static int stringUpperA = 2131886177;
    public static int stringUpperA0 = 2131886441;

    /**
     * Steps between neighbours vary: stringUpperA to stringUpperB is 2, stringUpperC to
     * stringUpperD is 10, so no id follows from its neighbour.
     */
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

    /**
     * Literals rather than R copies, so these numbers do not change with any R member; 2131886209
     * and 2131886210 sit between stringUpperJ at 2131886207 and stringUpperM at 2131886211.
     */
    public static int parking_marker_title = 2131886209;
    public static int stringUpperK0 = 2131886461;

    public static int parkingMarkerSnippet = 2131886210;
    public static int stringUpperL0 = 2131886465;

    public static int stringUpperM = 2131886211;
    public static int stringUpperM0 = 2131886470;

    /**
     * 2131886324 is 113 above stringUpperM, the widest step in the upper series.
     */
    public static int stringUpperN = 2131886324;

    /**
     * Description of the low-importance background channel created when createChannels runs with
     * isForeground true; one below backgroundChannelName in value.
     */
    public static int backgroundChannelDescription = 2131886326;

    /**
     * Name of that background channel; the system shows channel names in the app's notification
     * settings.
     */
    public static int backgroundChannelName = 2131886327;

    /**
     * Description of the reminder channel, and also the title, text and expanded text of the group
     * summary that showReminder posts on API 24 and later.
     */
    public static int activityRecognitionChannelDescription = 2131886328;

    /**
     * Name of the high-importance reminder channel created when isForeground is false.
     */
    public static int activityRecognitionChannelName = 2131886329;

    public static int stringUpperS = 2131886345;

    public static int stringUpperT = 2131886347;

    public static int stringUpperU = 2131886350;

    public static int stringUpperV = 2131886352;

    public static int stringUpperW = 2131886353;

    public static int stringUpperX = 2131886354;

    public static int stringUpperY = 2131886356;

    /**
     * Label of the action every reminder carries; tapping it sends the broadcast from
     * createDismissIntent with the reminder's id. Its value 2131886359 is the highest in the upper
     * series.
     */
    public static int notificationActionTurnOff = 2131886359;

    /**
     * The plain lower series opens here at 2131886107, the smallest literal in the class;
     * stringLowerA0 beside it is 253 higher.
     */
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

    /**
     * photoTargetErrorMessage and photoTargetErrorTitle hold consecutive literals 2131886130 and
     * 2131886131, inside the lower series between stringLowerN and stringLowerQ.
     */
    public static int photoTargetErrorMessage = 2131886130;
    public static int stringLowerO0 = 2131886413;

    public static int photoTargetErrorTitle = 2131886131;
    public static int stringLowerP0 = 2131886414;

    public static int stringLowerQ = 2131886139;
    public static int stringLowerQ0 = 2131886415;

    public static int stringLowerR = 2131886140;
    /**
     * Label of the second reminder action, added only when needSaveLocation is true; it opens
     * MainActivity through the same PendingIntent as tapping the reminder. Its literal 2131886424
     * falls between stringLowerQ0 and stringLowerS0.
     */
    public static int notificationActionSaveLocation = 2131886424;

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

    /**
     * From here each value is copied from the same-named R.string member once, at class
     * initialization; afterwards a field here can be reassigned without changing its source.
     */
    public static int activityRecognitionDisableButton = R.string.activityRecognitionDisableButton;
    public static int activityRecognitionEnableButton = R.string.activityRecognitionEnableButton;
    public static int activityRecognitionMessage = R.string.activityRecognitionMessage;
    public static int activityRecognitionTitle = R.string.activityRecognitionTitle;
    public static int activity_recognition_denied_message = R.string.activity_recognition_denied_message;
    public static int activity_recognition_rationale_message = R.string.activity_recognition_rationale_message;
    public static int activity_recognition_rationale_title = R.string.activity_recognition_rationale_title;
    public static int adsRemovedSummary = R.string.adsRemovedSummary;
    public static int annual_price_format = R.string.annual_price_format;
    public static int appName = R.string.appName;
    public static int backgroundLocationDeniedMessage = R.string.backgroundLocationDeniedMessage;
    public static int backgroundLocationMessage = R.string.backgroundLocationMessage;
    public static int backgroundLocationMessageArg = R.string.backgroundLocationMessageArg;
    /**
     * backgroundLocationMessage, backgroundLocationMessageArg and backgroundLocationMessageFormat
     * copy three separate R members; none is derived from another here.
     */
    public static int backgroundLocationMessageFormat = R.string.backgroundLocationMessageFormat;
    public static int backgroundLocationTitle = R.string.backgroundLocationTitle;
    public static int clearHistoryMessage = R.string.clearHistoryMessage;
    public static int clearHistoryTitle = R.string.clearHistoryTitle;
    public static int darkThemeDialogMessage = R.string.darkThemeDialogMessage;
    public static int darkThemeDialogTitle = R.string.darkThemeDialogTitle;
    public static int declineButton = R.string.declineButton;
    public static int defaultDistanceUnit = R.string.defaultDistanceUnit;
    public static int delete_rate_message = R.string.delete_rate_message;
    public static int delete_rate_title = R.string.delete_rate_title;
    public static int elapsed_ongoing = R.string.elapsed_ongoing;
    public static int emailSubject = R.string.emailSubject;
    public static int errorFeeRequired = R.string.errorFeeRequired;
    public static int errorPeriodRequired = R.string.errorPeriodRequired;
    public static int errorTitle = R.string.errorTitle;
    public static int exitButton = R.string.exitButton;
    public static int fetching_location = R.string.fetching_location;
    public static int full_version_price_format = R.string.full_version_price_format;
    public static int locationRequiredMessage = R.string.locationRequiredMessage;
    public static int message_dialog_auto_timelimit_reached = R.string.message_dialog_auto_timelimit_reached;
    public static int no_location_message = R.string.no_location_message;
    public static int no_location_title = R.string.no_location_title;
    public static int no_note = R.string.no_note;
    public static int no_rate_selected_message = R.string.no_rate_selected_message;
    public static int no_rate_selected_title = R.string.no_rate_selected_title;
    public static int not_available = R.string.not_available;
    public static int notification_denied_message = R.string.notification_denied_message;
    public static int parking_rate_label = R.string.parking_rate_label;
    public static int periodUnitDays = R.string.periodUnitDays;
    public static int periodUnitMinutes = R.string.periodUnitMinutes;
    public static int periodUnitHours = R.string.periodUnitHours;
    public static int permissionDialogTitle = R.string.permissionDialogTitle;
    public static int permission_denied_title = R.string.permission_denied_title;
    public static int permission_notification_rationale = R.string.permission_notification_rationale;
    public static int permission_rationale = R.string.permission_rationale;
    public static int permission_rationale_activity_recognition = R.string.permission_rationale_activity_recognition;
    public static int permission_storage_rationale = R.string.permission_storage_rationale;
    public static int permission_title = R.string.permission_title;
    public static int permission_title_activity_recognition = R.string.permission_title_activity_recognition;
    public static int premium_feature_title = R.string.premium_feature_title;
    public static int premium_rates_message = R.string.premium_rates_message;
    public static int premium_required_message = R.string.premium_required_message;
    public static int premium_required_title = R.string.premium_required_title;
    public static int premium_save_message = R.string.premium_save_message;
    public static int pricePer = R.string.pricePer;
    public static int purchase_title = R.string.purchase_title;
    public static int purchase_unavailable_message = R.string.purchase_unavailable_message;
    public static int purchase_unavailable_title = R.string.purchase_unavailable_title;
    public static int radar_hint_message = R.string.radar_hint_message;
    public static int radar_hint_title = R.string.radar_hint_title;
    public static int radar_prompt_message = R.string.radar_prompt_message;
    public static int radar_prompt_title = R.string.radar_prompt_title;
    public static int requestPermissionButton = R.string.requestPermissionButton;
    public static int selectedLabel = R.string.selectedLabel;
    public static int settings_title = R.string.settings_title;
    public static int shareAppMessage = R.string.shareAppMessage;
    /**
     * shareChooserTitle and share_chooser_title copy two different R members, so nothing here
     * makes them equal, and changing one leaves the other as it was.
     */
    public static int shareChooserTitle = R.string.shareChooserTitle;
    public static int share_chooser_title = R.string.share_chooser_title;
    public static int share_location_text = R.string.share_location_text;
    public static int share_subject = R.string.share_subject;
    public static int start_type_auto = R.string.start_type_auto;
    public static int start_type_manual = R.string.start_type_manual;
    public static int switch_to_radar = R.string.switch_to_radar;
    public static int titleAddRate = R.string.titleAddRate;
    public static int titleEditRate = R.string.titleEditRate;
    public static int title_dialog_auto_timelimit_reached = R.string.title_dialog_auto_timelimit_reached;
    public static int unitFeet = R.string.unitFeet;
    public static int unitKilometers = R.string.unitKilometers;
    public static int unitMeters = R.string.unitMeters;
    public static int update_location = R.string.update_location;
    public static int waitingForLocation = R.string.waitingForLocation;


    /**
     * Instances hold no state, since every member is static.
     */
    public StringIds() {
    }
}
