/*
 * Holds view ids as public static ints: letter-named and ad-named fields carry integer literals,
 * the rest copy same-named R.id members when the class initializes. The literal series do not
 * overlap and each rises with its letters, so every literal is distinct; the R copies are not
 * compared with them. A read returns the field's current value, which after reassignment is no
 * longer the initializer.
 */
package app.notify;

import com.car.android.parking.locator.R;

/**
 * The values do not follow name order; for example, viewLowerA is lower than viewUpperA. Never
 * derive one field from another's value. The fields are mutable statics.
 */
public final class ViewIds {
    /**
     * viewUpperA to viewUpperU run 2131296505 to 2131296657, and the five ad fields continue
     * straight on to 2131296662; together they lie between the plain lower series, which ends at
     * 2131296503, and the 0-suffixed lower series, which starts at 2131296663.
     */
    public static int viewUpperA = 2131296505;
    /**
     * The 0-suffixed upper series runs 2131296753 to 2131296933, one above viewLowerZ0 at
     * 2131296752 and one below viewLowerA1 at 2131296934; each member is far above the unsuffixed
     * field written beside it.
     */
    public static int viewUpperA0 = 2131296753;

    public static int viewUpperB = 2131296506;
    public static int viewUpperB0 = 2131296754;

    public static int viewUpperC = 2131296507;
    public static int viewUpperC0 = 2131296755;

    /**
     * Steps between neighbours vary, e.g. 1 from viewUpperA to viewUpperB but 16 from viewUpperC
     * to viewUpperD, 2131296507 to 2131296523.
     */
    public static int viewUpperD = 2131296523;
    public static int viewUpperD0 = 2131296760;

    public static int viewUpperE = 2131296529;
    public static int viewUpperE0 = 2131296761;

    public static int viewUpperF = 2131296530;
    public static int viewUpperF0 = 2131296762;

    public static int viewUpperG = 2131296551;
    public static int viewUpperG0 = 2131296776;

    public static int viewUpperH = 2131296552;
    public static int viewUpperH0 = 2131296780;

    public static int viewUpperI = 2131296555;
    public static int viewUpperI0 = 2131296781;

    public static int viewUpperJ = 2131296558;
    public static int viewUpperJ0 = 2131296783;

    public static int viewUpperK = 2131296560;
    public static int viewUpperK0 = 2131296786;

    public static int viewUpperL = 2131296562;
    public static int viewUpperL0 = 2131296788;

    public static int viewUpperM = 2131296565;
    public static int viewUpperM0 = 2131296789;

    public static int viewUpperN = 2131296567;
    public static int viewUpperN0 = 2131296792;

    public static int viewUpperO = 2131296568;
    public static int viewUpperO0 = 2131296794;

    public static int viewUpperP = 2131296573;
    public static int viewUpperP0 = 2131296796;

    public static int viewUpperQ = 2131296593;
    public static int viewUpperQ0 = 2131296799;

    public static int viewUpperR = 2131296594;
    public static int viewUpperR0 = 2131296834;

    public static int viewUpperS = 2131296595;
    public static int viewUpperS0 = 2131296844;

    public static int viewUpperT = 2131296596;
    public static int viewUpperT0 = 2131296845;

    public static int viewUpperU = 2131296657;
    public static int viewUpperU0 = 2131296860;

    /**
     * adBody, adCallToAction, adIcon, adMedia and adHeadline hold the consecutive values
     * 2131296658 to 2131296662 in that order, interleaved here with 0-suffixed upper fields that
     * are far higher.
     */
    public static int adBody = 2131296658;
    public static int viewUpperV0 = 2131296882;

    public static int adCallToAction = 2131296659;
    public static int viewUpperW0 = 2131296886;

    public static int adIcon = 2131296660;
    public static int viewUpperX0 = 2131296887;

    public static int adMedia = 2131296661;
    public static int viewUpperY0 = 2131296926;

    public static int adHeadline = 2131296662;
    public static int viewUpperZ0 = 2131296933;

    /**
     * The plain lower series starts at 2131296328, the lowest literal in the class, and ends with
     * viewLowerZ at 2131296503, two below viewUpperA.
     */
    public static int viewLowerA = 2131296328;
    /**
     * viewLowerA0 opens the 0-suffixed lower series one above adHeadline; it ends at viewLowerZ0,
     * 2131296752.
     */
    public static int viewLowerA0 = 2131296663;
    /**
     * The 1-suffixed series covers viewLowerA1 to viewLowerF1 and holds the highest literals,
     * 2131296934 to 2131296975, with viewLowerF1 the largest.
     */
    public static int viewLowerA1 = 2131296934;

    public static int viewLowerB = 2131296331;
    public static int viewLowerB0 = 2131296715;
    public static int viewLowerB1 = 2131296936;

    public static int viewLowerC = 2131296332;
    public static int viewLowerC0 = 2131296716;
    public static int viewLowerC1 = 2131296937;

    public static int viewLowerD = 2131296349;
    public static int viewLowerD0 = 2131296717;
    public static int viewLowerD1 = 2131296938;

    public static int viewLowerE = 2131296373;
    public static int viewLowerE0 = 2131296719;
    /**
     * viewLowerE1 lies 36 above viewLowerD1, 2131296938 to 2131296974.
     */
    public static int viewLowerE1 = 2131296974;

    public static int viewLowerF = 2131296374;
    public static int viewLowerF0 = 2131296720;
    public static int viewLowerF1 = 2131296975;

    public static int viewLowerG = 2131296390;
    public static int viewLowerG0 = 2131296721;

    public static int viewLowerH = 2131296391;
    public static int viewLowerH0 = 2131296722;

    public static int viewLowerI = 2131296392;
    public static int viewLowerI0 = 2131296723;

    public static int viewLowerJ = 2131296395;
    public static int viewLowerJ0 = 2131296725;

    public static int viewLowerK = 2131296411;
    public static int viewLowerK0 = 2131296726;

    public static int viewLowerL = 2131296413;
    public static int viewLowerL0 = 2131296727;

    public static int viewLowerM = 2131296419;
    public static int viewLowerM0 = 2131296729;

    public static int viewLowerN = 2131296420;
    public static int viewLowerN0 = 2131296730;

    public static int viewLowerO = 2131296429;
    public static int viewLowerO0 = 2131296733;

    public static int viewLowerP = 2131296434;
    public static int viewLowerP0 = 2131296735;

    public static int viewLowerQ = 2131296450;
    public static int viewLowerQ0 = 2131296737;

    public static int viewLowerR = 2131296461;
    public static int viewLowerR0 = 2131296739;

    public static int viewLowerS = 2131296468;
    public static int viewLowerS0 = 2131296741;

    public static int viewLowerT = 2131296470;
    public static int viewLowerT0 = 2131296742;

    public static int viewLowerU = 2131296473;
    public static int viewLowerU0 = 2131296743;

    public static int viewLowerV = 2131296479;
    public static int viewLowerV0 = 2131296746;

    public static int viewLowerW = 2131296499;
    public static int viewLowerW0 = 2131296748;

    public static int viewLowerX = 2131296500;
    public static int viewLowerX0 = 2131296749;

    public static int viewLowerY = 2131296502;
    public static int viewLowerY0 = 2131296750;

    public static int viewLowerZ = 2131296503;
    public static int viewLowerZ0 = 2131296752;

    /**
     * From here each field copies the same-named R.id member once, at class initialization;
     * reassigning a field afterwards leaves its source as it was.
     */
    public static int actionClearHistory = R.id.actionClearHistory;
    public static int actionSave = R.id.actionSave;
    public static int action_delete = R.id.action_delete;
    public static int action_edit = R.id.action_edit;
    /**
     * adPlaceholder and adPlaceholderNative are R copies, separate from the literal ad fields
     * above; nothing here relates their values.
     */
    public static int adPlaceholder = R.id.adPlaceholder;
    public static int adPlaceholderNative = R.id.adPlaceholderNative;
    public static int addPhotoText = R.id.addPhotoText;
    public static int addRateToolbar = R.id.addRateToolbar;
    public static int add_fab = R.id.add_fab;
    public static int addressText = R.id.addressText;
    public static int annual_button = R.id.annual_button;
    public static int annual_price_text = R.id.annual_price_text;
    public static int bottomSheet = R.id.bottomSheet;
    public static int buttonCamera = R.id.buttonCamera;
    public static int buttonCancel = R.id.buttonCancel;
    public static int buttonGallery = R.id.buttonGallery;
    public static int buttonMapMode = R.id.buttonMapMode;
    public static int buttonRadarMode = R.id.buttonRadarMode;
    public static int buttonRates = R.id.buttonRates;
    public static int buttonStart = R.id.buttonStart;
    public static int buttonStopParking = R.id.buttonStopParking;
    public static int closeButton = R.id.closeButton;
    public static int coordinates_text_input = R.id.coordinates_text_input;
    public static int costText = R.id.costText;
    public static int cost_text_input = R.id.cost_text_input;
    public static int elapsedText = R.id.elapsedText;
    public static int elapsed_time_text_input = R.id.elapsed_time_text_input;
    public static int emptyRatesText = R.id.emptyRatesText;
    public static int emptyText = R.id.emptyText;
    /**
     * The eight fab fields copy eight distinct R members, and each can be reassigned on its own.
     */
    public static int fabHistory = R.id.fabHistory;
    public static int fabLocate = R.id.fabLocate;
    public static int fabMapType = R.id.fabMapType;
    public static int fabRadarToggle = R.id.fabRadarToggle;
    public static int fabSave = R.id.fabSave;
    public static int fabSettings = R.id.fabSettings;
    public static int fabZoomIn = R.id.fabZoomIn;
    public static int fabZoomOut = R.id.fabZoomOut;
    public static int firstFeeInput = R.id.firstFeeInput;
    public static int firstFeeLayout = R.id.firstFeeLayout;
    public static int firstPeriodInput = R.id.firstPeriodInput;
    public static int firstSwitch = R.id.firstSwitch;
    public static int firstUnitInput = R.id.firstUnitInput;
    public static int fragmentContainer = R.id.fragmentContainer;
    public static int full_version_button = R.id.full_version_button;
    public static int full_version_price_text = R.id.full_version_price_text;
    public static int historyList = R.id.historyList;
    public static int historyToolbar = R.id.historyToolbar;
    /**
     * imageView, photoView and photo_image_view copy three different R members, so nothing here
     * makes them equal.
     */
    public static int imageView = R.id.imageView;
    public static int label_text_input = R.id.label_text_input;
    public static int mapContainer = R.id.mapContainer;
    public static int map_card_layout = R.id.map_card_layout;
    public static int map_fragment_container = R.id.map_fragment_container;
    public static int noteInput = R.id.noteInput;
    public static int noteInputLayout = R.id.noteInputLayout;
    public static int noteLayout = R.id.noteLayout;
    public static int note_text_input = R.id.note_text_input;
    public static int parkingRatesList = R.id.parkingRatesList;
    public static int parking_view_toolbar = R.id.parking_view_toolbar;
    public static int photoCard = R.id.photoCard;
    public static int photoView = R.id.photoView;
    public static int photo_image_view = R.id.photo_image_view;
    public static int preferences_fragment = R.id.preferences_fragment;
    public static int progressLayout = R.id.progressLayout;
    public static int progress_img = R.id.progress_img;
    public static int purchase_toolbar = R.id.purchase_toolbar;
    public static int radarImage = R.id.radarImage;
    public static int rateNameInput = R.id.rateNameInput;
    public static int rateText = R.id.rateText;
    public static int rate_button = R.id.rate_button;
    public static int rate_text_input = R.id.rate_text_input;
    public static int rate_text_layout = R.id.rate_text_layout;
    public static int rates_fragment_container = R.id.rates_fragment_container;
    public static int rates_toolbar = R.id.rates_toolbar;
    public static int secondAmountInput = R.id.secondAmountInput;
    public static int secondFeeInput = R.id.secondFeeInput;
    public static int secondFeeLayout = R.id.secondFeeLayout;
    public static int secondPeriodInput = R.id.secondPeriodInput;
    public static int secondSuffixUnitInput = R.id.secondSuffixUnitInput;
    public static int secondSwitch = R.id.secondSwitch;
    public static int secondUnitInput = R.id.secondUnitInput;
    public static int share_button = R.id.share_button;
    public static int startTimeText = R.id.startTimeText;
    public static int start_time_text_input = R.id.start_time_text_input;
    public static int start_type_text_input = R.id.start_type_text_input;


    /**
     * Instances hold no state, since every member is static.
     */
    public ViewIds() {
    }
}
