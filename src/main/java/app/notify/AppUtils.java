/*
 * Static helpers for the app's screens, most of which read or write flags and settings in the
 * default SharedPreferences. Each getter and its matching setter must use the same key string, and
 * the getter's default applies until the setter first runs. Other helpers format dates, durations,
 * numbers and prices, convert between dp and px, and compute great-circle distances. A few act on
 * the framework directly: they apply the saved theme, tint menu icons, hide the keyboard, request
 * notification permission, open an email chooser and start an asynchronous native ad load whose
 * result goes to NativeAdHolder. The class has no fields, so all lasting state lives in
 * preferences.
 */
package app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.car.android.parking.locator.activities.ImageViewActivity;
import com.car.android.parking.locator.activities.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Holds no instance state, so every method is static and may be called from any activity or
 * service that has a Context.
 */
public class AppUtils {

    public static boolean isActivityRecognitionOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("activity_recognition_on_off", false);
    }

    // Rejects names with parentheses and historic, metal or special-purpose currencies
    public static boolean isValidCurrency(String currencyName) {
        // A name is dropped for parentheses only when it contains both "(" and ")", so "Dollar ("
        // passes the first clause. The rest is an exact, case-sensitive match against the listed
        // names. A null name throws NullPointerException at contains.
        return ((!currencyName.contains("(")) || (!currencyName.contains(")"))) && (
                (!currencyName.equals("Silver")) && (!currencyName.equals("Soviet Rouble")) && (!currencyName.equals("Platinum")) && (!currencyName.equals("Palladium"))
                        && (!currencyName.equals("Unknown Currency")) && (!currencyName.equals("Ukrainian Karbovanets")) && (!currencyName.equals("Gold"))
                        && (!currencyName.equals("European Monetary Unit")) && (!currencyName.equals("European Composite Unit"))
                        && (!currencyName.equals("East German Mark")) && (!currencyName.equals("Mexican Investment Unit")) && (!currencyName.equals("Testing Currency Code"))
                        && (!currencyName.equals("Special Drawing Rights")) && (!currencyName.equals("German Mark")) && (!currencyName.equals("RINET Funds"))
                        && (!currencyName.equals("Colombian Real Value Unit")));
    }

    public static boolean isFirstRun(Context context) {
        // Defaults to true, so the first run is reported until setFirstRun(context, false) stores
        // the flag.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_run", true);
    }

    public static boolean isFirstRunWelcome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_run_welcome", true);
    }

    public static boolean isLightTheme(Context context) {
        // Returns true only for the exact value "light", while applyTheme picks the dark theme
        // only for "dark"; any other stored value counts as not light here and as light there.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("selected_theme", "light").equals("light");
    }

    public static boolean isRadarSoundOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("radar_sound_on", false);
    }

    private static void onAdLoaded(String tag, NativeAd nativeAd) {
        Log.i(tag, "Loaded ad");
        // Runs on the AdLoader callback, so the holder gets the ad only after loadNativeAd has
        // returned.
        NativeAdHolder.getInstance().setNativeAd(nativeAd);
    }

    private static CharSequence filterDecimalInput(boolean allowDecimals, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the incoming text into a copy of the current text, so the pattern checks the
        // whole result rather than just the typed characters.
        StringBuilder sb = new StringBuilder(dest);
        sb.replace(dstart, dend, source.subSequence(start, end).toString());
        // Per InputFilter, null keeps the edit as typed and "" discards it. With decimals, "12.3"
        // plus "4" gives "12.34", which is accepted, while "12.345" and ".5" are rejected. An
        // empty result always matches, so clearing the field is allowed.
        return Pattern.matches(allowDecimals ? "(^([0-9]*)$)|(^([0-9]+)\\.[0-9]{0,2})$" : "^([0-9]*)$", sb) ? null : "";
    }

    public static void loadNativeAd(Context context, final String tag) {
        // Loading is asynchronous; on success the ad is stored through onAdLoaded, and on failure
        // the error is only logged and nothing is stored.
        new AdLoader.Builder(context, MainActivity.AD_UNIT_ID).forNativeAd(nativeAd -> AppUtils.onAdLoaded(tag, nativeAd)).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.i(tag, "Failed to load ad: " + error);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
    }

    public static void requestNotificationPermission(Activity activity, String tag, int requestCode) {
        Log.i(tag, "Requesting send notification permission");
        // The outcome arrives in the activity's onRequestPermissionsResult under requestCode;
        // hasNotificationPermission can be used to check first.
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, requestCode);
    }

    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // Used below as the selector, so only apps that handle mailto links are offered, while the
        // SEND intent still carries the recipient and subject extras.
        Intent mailtoIntent = new Intent("android.intent.action.SENDTO");
        mailtoIntent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
        intent.putExtra("android.intent.extra.SUBJECT", context.getString(StringIds.emailSubject));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setSelector(mailtoIntent);
        // A null chooser title lets the system use its default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void setContentShown(Context context, boolean contentShown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("content_shown", contentShown);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this call already sees the new value.
        editor.apply();
    }

    public static void setActivityStarted(Context context, boolean activityStarted) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("activity_started", activityStarted);
        editor.apply();
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("first_run", firstRun);
        editor.apply();
    }

    public static void setFirstRunWelcome(Context context, boolean firstRunWelcome) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("first_run_welcome", firstRunWelcome);
        editor.apply();
    }

    public static void setMapType(Context context, int mapType) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("map_type", mapType);
        // map_type always takes the new value, but map_normal_or_sat keeps the last value other
        // than 10. Setting 2 and then 10 leaves it at 2, and getMapNormalOrSatType returns 2.
        if (mapType != 10) {
            editor.putInt("map_normal_or_sat", mapType);
        }
        editor.apply();
    }

    public static void setRadarSoundOn(Context context, boolean on) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("radar_sound_on", on);
        editor.apply();
    }

    public static void setShowAds(Context context, boolean showAds) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("show_ads", showAds);
        editor.apply();
    }

    public static void applyTheme(AppCompatActivity activity, boolean useAltTheme) {
        // Only "dark" selects the dark styles; a missing or any other value falls through to the
        // light branch. Like any setTheme call, this has to run before the activity inflates its
        // views.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("selected_theme", "light").equals("dark")) {
            activity.setTheme(useAltTheme ? StyleIds.darkThemeAlt : StyleIds.darkTheme);
            // Setting the navigation bar colour is limited to API 27 and up; older devices keep
            // the theme's bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.getWindow().setNavigationBarColor(MaterialColors.getColor(activity, AttrIds.navigationBarColor, Color.BLACK));
            }
            return;
        }
        activity.setTheme(useAltTheme ? StyleIds.lightThemeAlt : StyleIds.lightTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.getWindow().setNavigationBarColor(Color.WHITE);
        }
        // Two activity types get a white status bar, and every other activity takes the status bar
        // colour resource.
        if (activity instanceof MainActivity) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            return;
        }
        if (activity instanceof ImageViewActivity) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
        } else {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, ColorIds.statusBarColor));
        }
    }

    public static void tintMenuIcon(Context context, Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        // An id missing from this menu is ignored rather than failing.
        if (item == null) {
            return;
        }
        // Wrapping before tinting lets DrawableCompat apply the tint on all API levels, and the
        // wrapped drawable replaces the original icon.
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ColorIds.menuIconTint));
        item.setIcon(drawable);
    }

    public static boolean canAskBackgroundLocation(Context context) {
        // Works with incrementBackgroundLocationDenied, which stops at 2: after two recorded
        // denials this stays false until the stored count is cleared.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("background_location_denied_number", 0) < 2;
    }

    public static float dpToPx(float dp, Context context) {
        // densityDpi / 160 is the scale factor, so at 480 dpi 10 dp becomes 30 px. pxToDp divides
        // by the same factor.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static String formatDate(long timeMillis, Context context) {
        return DateFormat.getMediumDateFormat(context).format(new Date(timeMillis));
    }

    public static String formatDateShort(long timeMillis, Context context) {
        return DateFormat.getDateFormat(context).format(new Date(timeMillis));
    }

    public static String formatDateTime(long timeMillis, Context context) {
        // Joins the medium date and the locale's time format with one space.
        return formatDate(timeMillis, context) + " " + formatTime(timeMillis, context);
    }

    public static double parseDoubleOrDefault(String str) {
        if (str == null) {
            // Null and blank input both give the -1 sentinel, which formatPrice turns into an
            // empty string. Any other non-numeric text throws NumberFormatException.
            return -1.0d;
        }
        if (str.trim().isEmpty()) {
            return -1.0d;
        }
        return Double.parseDouble(str);
    }

    public static int getMapNormalOrSatType(Context context) {
        // Defaults to 1, the same as getMapType, until setMapType first stores a value other than
        // 10.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("map_normal_or_sat", 1);
    }

    public static int getMapType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("map_type", 1);
    }

    public static Uri getRawResourceUri(Context context, String name) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name);
    }

    public static String formatTime(long timeMillis, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }

    public static String getCurrencyUnit(Context context) {
        // The locale's currency symbol is worked out on every call, even when a stored
        // currency_unit will be returned instead.
        String symbol = Currency.getInstance(context.getResources().getConfiguration().locale).getSymbol();
        return PreferenceManager.getDefaultSharedPreferences(context).getString("currency_unit", symbol);
    }

    public static String getDistanceUnitValue(Context context) {
        String storedKey = PreferenceManager.getDefaultSharedPreferences(context).getString("distance_unit", context.getString(StringIds.defaultDistanceUnit));
        // Keys and values are parallel arrays: the stored key's index in keys selects the value at
        // the same index, so both resources must list units in the same order.
        List<String> keys = Arrays.asList(context.getResources().getStringArray(ArrayIds.distanceUnitKeys));
        List<String> values = Arrays.asList(context.getResources().getStringArray(ArrayIds.distanceUnitValues));
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals(storedKey)) {
                return values.get(i);
            }
        }
        // An unknown stored key falls back to the first value rather than failing.
        return values.get(0);
    }

    // Haversine distance in meters
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double halfLatSin = Math.sin(Math.toRadians(lat2 - lat1) / 2.0d);
        double lonTerm = Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2.0d), 2.0d) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        // Uses an earth radius of 6371 km, times 1000 for metres. One degree of latitude along the
        // same meridian gives 2·asin(sin 0.5°), which is 0.017453 rad, or about 111195 m.
        return Math.asin(Math.sqrt(lonTerm + Math.pow(halfLatSin, 2.0d))) * 2.0d * 6371.0d * 1000.0d;
    }

    public static boolean isShowAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_ads", true);
    }

    public static float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static boolean hasNotificationPermission(Activity activity) {
        // Below API 33 notifications need no runtime permission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }

    public static Purchase findPurchase(List<Purchase> list, String productId) {
        if (list != null) {
            for (Purchase purchase : list) {
                // Returns the first purchase, in list order, where any product id equals
                // productId. A null list or no match gives null.
                for (String id : purchase.getProducts()) {
                    if (productId.equals(id)) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isActivityRecognitionNotificationOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("activity_recognition_notification_on_off", false);
    }

    public static void setActivityRecognitionOn(Context context, boolean on) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("activity_recognition_on_off", on);
        editor.apply();
    }

    public static void setActivityRecognitionNotificationOn(Context context, boolean on) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("activity_recognition_notification_on_off", on);
        editor.apply();
    }

    public static boolean hasPurchase(List<Purchase> subscriptions, List<Purchase> inAppPurchases, String productId) {
        // Subscriptions are searched first; either list may be null, and then only the other list
        // can match.
        return (findPurchase(subscriptions, productId) != null) || (findPurchase(inAppPurchases, productId) != null);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            // With nothing focused a fresh View supplies the window token, so
            // hideSoftInputFromWindow is still called instead of failing on null.
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static String formatDouble(double d) {
        // Locale.US fixes the decimal separator as "." on any device; "#.##" keeps at most two
        // decimals and drops trailing zeros, so 3.14159 gives "3.14" and 2.0 gives "2".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern("#.##");
        return decimalFormat.format(d);
    }

    public static String formatDuration(long millis) {
        // 3725000 ms is 3725 s, which gives 1 hour, then 125 s left, 2 minutes and 5 seconds, so
        // the output is "01:02:05". Under an hour the hour part is left out, so 65000 ms gives
        // "01:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long remainder = totalSeconds - (3600 * hours);
        long minutes = remainder / 60;
        long seconds = remainder - (60 * minutes);
        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            // "00" sets a minimum of two digits, so 125 hours prints as "125".
            sb.append(formatNumber(hours, "00"));
            sb.append(":");
        }
        sb.append(formatNumber(minutes, "00"));
        sb.append(":");
        sb.append(formatNumber(seconds, "00"));
        return sb.toString();
    }

    public static void addDecimalFilter(TextInputEditText textInputEditText, final boolean allowDecimals) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return AppUtils.filterDecimalInput(allowDecimals, source, start, end, dest, dstart, dend);
            }
        };
        InputFilter[] filters = textInputEditText.getFilters();
        // Appends to the existing filters rather than replacing them, so length limits already set
        // still apply. Calling this twice stacks two decimal filters.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[newFilters.length - 1] = inputFilter;
        textInputEditText.setFilters(newFilters);
    }

    public static String formatNumber(Number number, String pattern) {
        // A new DecimalFormat is built per call, so callers can pass any pattern without affecting
        // others.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern(pattern);
        return decimalFormat.format(number);
    }

    public static String formatPrice(double d, Context context, boolean withCurrency) {
        // -1 is the empty value from parseDoubleOrDefault, so a real price of -1 also prints as
        // "".
        if (d == -1.0d) {
            return "";
        }
        String number = formatDouble(d);
        if (withCurrency) {
            return number + " " + getCurrencyUnit(context);
        }
        return number;
    }

    public static void incrementBackgroundLocationDenied(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int deniedCount = preferences.getInt("background_location_denied_number", 0);
        // Counting stops at 2, the limit canAskBackgroundLocation tests against, so further
        // denials leave the stored value unchanged.
        if (deniedCount < 2) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("background_location_denied_number", deniedCount + 1);
            editor.apply();
        }
    }
}
