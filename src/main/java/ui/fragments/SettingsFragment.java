/*
 * Builds the settings screen from a preference resource and wires each entry to its action:
 * purchase, theme, currency, notification and activity-recognition switches, feedback, sharing,
 * privacy policy and store listings. The currency dropdown is filled at creation from the JDK's
 * available currencies, filtered through AppUtils.isValidCurrency and sorted by localized name. A
 * shared-preferences listener registered at the end of onCreatePreferences re-syncs the purchase
 * entry and both activity-recognition switches after each stored change, and onDestroy unregisters
 * it. onThemeChanged is the only handler that can return false, keeping the old theme.
 */
package ui.fragments;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.RawIds;
import app.notify.StringIds;

import app.location.ActivityRecognitionHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.car.android.parking.locator.activities.PurchaseActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Locale;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat
{
    /**
     * Passed with the code 37 to AppUtils.requestNotificationPermission by both
     * activity-recognition handlers.
     */
    public static final String requestTag = "r";
    private SharedPreferences prefs;
    /**
     * Kept in a field so onDestroy can unregister it. SharedPreferences holds registered listeners
     * only weakly, so the field also keeps it alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;


    public SettingsFragment() {}


    private boolean openFeedback(Preference preference) {
        AppUtils.sendFeedbackEmail(requireContext());
        return true;
    }

    /**
     * Opens the system chooser with a plain-text message built from the app name and its store
     * page address.
     */
    private boolean shareApp(Preference preference) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, requireContext().getString(StringIds.appName));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, requireContext().getString(StringIds.appName));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                requireContext().getString(StringIds.shareAppMessage,
                requireContext().getString(StringIds.appName),
                "https://play.google.com/store/apps/details?id=com.car.android.parking.locator"));
        Intent shareIntent = Intent.createChooser(sendIntent, requireContext().getString(StringIds.shareChooserTitle));
        startActivity(shareIntent);
        return true;
    }

    private boolean openPurchase(Preference preference) {
        startActivity(new Intent(requireActivity(), PurchaseActivity.class));
        return true;
    }

    /**
     * Opens the privacy policy page in whichever app handles web addresses.
     */
    private boolean openPrivacyPolicy(Preference preference) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://privacy.example/car_radar_app_privacy_policy.html")));
        return true;
    }

    /**
     * Leaves the entry visible but disabled, with a summary saying ads are removed; callers invoke
     * it when AppUtils.isShowAds is false.
     */
    private void hideAdsPurchase() {
        Preference purchasePref = findPreference("ads_off_purchase");
        purchasePref.setEnabled(false);
        purchasePref.setSummary(getString(StringIds.adsRemovedSummary));
    }

    /**
     * Only an EditTextPreference gets the summary provider, which shows its current text as the
     * summary.
     */
    private void applyEditTextSummary(Preference preference) {
        if (preference instanceof EditTextPreference)
        {
            preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        }
    }

    /**
     * Walks the whole tree depth-first; groups are only descended into, and each leaf goes to
     * applyEditTextSummary.
     */
    private void applySummariesRecursively(Preference preference)
    {
        // Check if is a group.
        if (preference instanceof PreferenceGroup)
        {
            // Recursively iterate.
            int numChains = ((PreferenceGroup) preference).getPreferenceCount();

            for (int i = 0; i < numChains; ++i)
            {
                Preference chainPref = ((PreferenceGroup) preference).getPreference(i);
                applySummariesRecursively(chainPref);
            }
        }
        else
        {
            applyEditTextSummary(preference);
        }
    }

    @Override
    public void onDestroy()
    {
        // The listener is null when onCreatePreferences never reached registration. Otherwise the
        // same default preferences file that prefs points to is looked up, so the same listener
        // comes off.
        if (listener != null)
        {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(listener);
        }

        super.onDestroy();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Runs on every stored change, whatever the key, and re-reads the flags so the ads entry and
     * both switches match the stored values whichever code wrote them.
     */
    private void onPrefsChanged(SwitchPreference activityRecognitionPref,
                                SwitchPreference notificationPref,
                                SharedPreferences sharedPreferences,
                                String key)
    {
        if (!AppUtils.isShowAds(requireActivity()))
        {
            hideAdsPurchase();
        }

        boolean isAREnabled = AppUtils.isActivityRecognitionOn(requireContext());
        boolean isANREnabled = AppUtils.isActivityRecognitionNotificationOn(requireContext());

        activityRecognitionPref.setChecked(isAREnabled);
        notificationPref.setChecked(isANREnabled);
    }

    /**
     * Compares lowercased display names in the given locale, so the sort ignores case.
     */
    private static int compareCurrencyNames(Locale locale, Currency lhs, Currency rhs)
    {
        String name_lhs = lhs.getDisplayName(locale).toLowerCase();
        String name_rhs = rhs.getDisplayName(locale).toLowerCase();

        return name_lhs.compareTo(name_rhs);
    }

    private boolean onThemeChanged(Preference preference, Object newValue)
    {
        // With ads on, dark is refused: returning false keeps the stored theme, and the dialog's
        // OK button only recreates the activity.
        if (AppUtils.isShowAds(requireContext()) && newValue.equals("dark"))
        {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> requireActivity().recreate();

            new MaterialAlertDialogBuilder(requireContext()).
                    setTitle(getString(StringIds.darkThemeDialogTitle)).
                    setMessage(getString(StringIds.darkThemeDialogMessage)).
                    setPositiveButton(android.R.string.ok, dialogClickListener).
                    setIcon(DrawableIds.dialogIcon).
                    show();

            return false;
        }
        else
        {
            // Otherwise the activity is recreated, and a local THEME_CHANGED_RECREATE broadcast
            // goes to any receivers registered for it.
            requireActivity().recreate();

            Intent intent = new Intent();
            intent.setAction("com.car.android.parking.locator.THEME_CHANGED_RECREATE");
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);

            // From API 23 the status bar icons follow the theme: flags are cleared for dark, and
            // the light-status-bar flag, which makes the icons dark, is set for light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                View view = requireActivity().getWindow().getDecorView();

                if (newValue.equals("dark"))
                {
                    view.setSystemUiVisibility(0);
                }
                else
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }

            // Returning true lets the preference store the new theme.
            return true;
        }

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Loads the tree before any findPreference call below; each key looked up here must exist
        // in that resource, since the results are used without null checks.
        setPreferencesFromResource(RawIds.preferences, rootKey);

        // Apply summaries.
        Preference root = getPreferenceScreen();
        applySummariesRecursively(root);

        // Handle "Remove Ads" purchase.
        Preference purchasePref = findPreference("ads_off_purchase");
        // Clicks open PurchaseActivity; the entry is disabled right away when ads are already off.
        purchasePref.setOnPreferenceClickListener(preference -> openPurchase(preference));

        if (!AppUtils.isShowAds(requireActivity()))
        {
            hideAdsPurchase();
        }

        // Handle theme selection.
        DropDownPreference darkThemePref = findPreference("selected_theme");
        darkThemePref.setOnPreferenceChangeListener((preference, newValue) -> onThemeChanged(preference, newValue));

        // Build a list of available currencies.
        DropDownPreference currencyPref = findPreference("currency_unit");
        Set<Currency> currencySet = Currency.getAvailableCurrencies();
        String savedCurrencyUnit = AppUtils.getCurrencyUnit(requireContext());

        // Both arrays are sized for every currency and filled from index 0 with only the accepted
        // ones, then trimmed. For example, 5 currencies with 3 accepted leave 3 entries.
        String[] currencyDisplayNames = new String[currencySet.size()];
        String[] currencySymbols = new String[currencySet.size()];
        // The device locale drives the shown names, sort order and stored symbols, while
        // acceptance is judged on the US English name.
        Locale deviceLoc = getResources().getConfiguration().locale;
        Locale englishLoc = Locale.US;
        int indexValid = 0;
        int selectedIndex = -1;

        ArrayList<Currency> names = new ArrayList<>(currencySet);
        Collections.sort(names, (e1, e2) -> {
            return compareCurrencyNames(deviceLoc, e1, e2);
        });

        for (Currency currency : names)
        {
            // Only use currencies whose English display name is accepted.
            String englishDisplayName = currency.getDisplayName(englishLoc);

            if (!AppUtils.isValidCurrency(englishDisplayName))
            {
                continue;
            }

            currencyDisplayNames[indexValid] = currency.getDisplayName(deviceLoc);
            // The stored value is the symbol, so the saved unit is matched against symbols; when
            // several currencies share one symbol, the last match in sorted order is selected.
            String nextCurrencySymbol = currencySymbols[indexValid] = currency.getSymbol(deviceLoc);

            if (savedCurrencyUnit.contentEquals(nextCurrencySymbol))
            {
                selectedIndex = indexValid;
            }

            ++indexValid;
        }

        currencyDisplayNames = Arrays.copyOf(currencyDisplayNames, indexValid);
        currencySymbols = Arrays.copyOf(currencySymbols, indexValid);

        currencyPref.setEntries(currencyDisplayNames);
        currencyPref.setEntryValues(currencySymbols);

        // Without a match, the value becomes the symbol of the device locale's own currency.
        if (selectedIndex != -1)
        {
            currencyPref.setValueIndex(selectedIndex);
        }
        else
        {
            currencyPref.setValue(Currency.getInstance(deviceLoc).getSymbol());
        }

        // Hide notification settings on pre O devices and hide pre O settings on O+ devices.
        Preference notificationPrefActivity = findPreference("notification_settings");
        Preference soundPref = findPreference("sound_setting_pre_oreo");
        Preference vibrationPref = findPreference("vibration_setting_pre_oreo");

        // The channel settings page exists only from Android O, so older versions show the
        // separate sound and vibration entries instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            notificationPrefActivity.setVisible(false);
            soundPref.setVisible(true);
            vibrationPref.setVisible(true);
        }
        else
        {
            notificationPrefActivity.setVisible(true);
            soundPref.setVisible(false);
            vibrationPref.setVisible(false);
        }

        notificationPrefActivity.setOnPreferenceClickListener(preference -> openNotificationSettings(preference));

        // Handle start / stop and notification option for activity recognition.
        SwitchPreference activityRecognitionPref = findPreference("activity_recognition_on_off");
        SwitchPreference activityRecognitionNotificationPref = findPreference("activity_recognition_notification_on_off");
        activityRecognitionPref.setOnPreferenceChangeListener((preference, newValue) -> onActivityRecognitionToggled(preference, newValue));
        activityRecognitionNotificationPref.setOnPreferenceChangeListener((preference, newValue) -> onActivityRecognitionNotificationToggled(preference, newValue));

        Preference carServiceApp = findPreference("car_service_tracker_app");
        carServiceApp.setOnPreferenceClickListener(preference -> openCarServiceApp(preference));
        Preference caraccelApp = findPreference("car_accel_app");
        caraccelApp.setOnPreferenceClickListener(preference -> openCarAccelApp(preference));
        Preference pillTrackerApp = findPreference("pill_tracker_app");
        pillTrackerApp.setOnPreferenceClickListener(preference -> openPillTrackerApp(preference));


        Preference feedbackPref = findPreference("feedback_preference");
        feedbackPref.setOnPreferenceClickListener(preference -> openFeedback(preference));

        Preference sharePref = findPreference("share_app_preference");
        sharePref.setOnPreferenceClickListener(preference -> shareApp(preference));

        Preference privacyPref = findPreference("privacy_policy_preference");
        privacyPref.setOnPreferenceClickListener(preference -> openPrivacyPolicy(preference));


        // The same default preferences file is used in onDestroy to unregister, so both calls must keep
        // targeting it.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        listener = (sharedPreferences, key) -> onPrefsChanged(activityRecognitionPref,
                activityRecognitionNotificationPref,
                sharedPreferences,
                key);

        prefs.registerOnSharedPreferenceChangeListener(listener);

        // In the dark theme the three app-promotion entries get dark icons; otherwise their icons
        // stay as the resource sets them.
        String theme = prefs.getString("selected_theme", "light");
        if (theme.equals("dark"))
        {
            caraccelApp.setIcon(DrawableIds.carAccelAppIconDark);
            carServiceApp.setIcon(DrawableIds.carServiceAppIconDark);
            pillTrackerApp.setIcon(DrawableIds.pillTrackerAppIconDark);
        }
    }

    /**
     * Opens the system page for the activity-recognition notification channel. Before O it does
     * nothing, since the entry is hidden there, and still reports the click handled.
     */
    private boolean openNotificationSettings(Preference preference) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.car.android.parking.locator.NOTIFICATION_ACTIVITY_RECOGNITION_CHANNEL_ID");
            startActivity(intent);
        }

        return true;
    }

    /**
     * Only switching on does any work; switching off just lets the new value be saved, and nothing
     * is stopped here.
     */
    private boolean onActivityRecognitionToggled(Preference preference, Object newValue) {
        String checkboxStatus = newValue.toString();

        if (checkboxStatus.equals("true"))
        {
            boolean hasPermission = ActivityRecognitionHelper.hasActivityRecognitionPermission(requireContext());

            // With permission, recognition starts at once, and then notifications are either
            // turned on or their permission is requested. Without permission, only the permission
            // request is made. Either way true is returned, so the switch is saved as on.
            if (hasPermission)
            {
                ActivityRecognitionHelper.startActivityRecognition(requireContext());

                boolean hasNotificationPermission =
                        AppUtils.hasNotificationPermission(requireActivity());

                if (!hasNotificationPermission)
                {
                    AppUtils.requestNotificationPermission(requireActivity(), requestTag, 37);
                }
                else
                {
                    AppUtils.setActivityRecognitionNotificationOn(requireActivity(), true);
                }
            }
            else
            {
                ActivityRecognitionHelper.requestActivityRecognitionPermission(requireActivity());
            }
        }

        return true;
    }

    /**
     * Switching on asks for notification permission only when it is missing; the switch value is
     * saved either way.
     */
    private boolean onActivityRecognitionNotificationToggled(Preference preference, Object newValue) {
        String checkboxStatus = newValue.toString();

        if (checkboxStatus.equals("true"))
        {
            boolean hasNotificationPermission =
                    AppUtils.hasNotificationPermission(requireActivity());

            if (!hasNotificationPermission)
            {
                AppUtils.requestNotificationPermission(requireActivity(), requestTag, 37);
            }
        }

        return true;
    }

    /**
     * Each of these three handlers opens another app's store listing through a market URI and
     * reports the click handled.
     */
    private boolean openCarServiceApp(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cars.android.carapps.carnotes"));
        startActivity(intent);
        return true;
    }

    private boolean openCarAccelApp(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cars.android.carapps.caraccel"));
        startActivity(intent);
        return true;
    }

    private boolean openPillTrackerApp(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.medicine.android.pill.reminder"));
        startActivity(intent);
        return true;
    }
}
