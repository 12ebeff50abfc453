/*
 * Hosts SettingsFragment under a flat, themed action bar, answers location-settings callbacks, and
 * handles several permission results. Granting activity recognition starts recognition, then
 * requests notification permission if it is missing. Whether notifications are then granted or
 * denied, background location permission is requested if the app still lacks it. Denying activity
 * recognition shows a dialog that cannot be cancelled, whose OK turns the feature off. Every
 * finish returns RESULT_OK with an update-UI action. The location-saving callbacks have empty
 * bodies.
 */
package com.car.android.parking.locator.activities;

import app.notify.AppUtils;
import app.notify.AttrIds;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.StringIds;
import app.notify.ViewIds;

import app.location.ActivityRecognitionHelper;
import app.location.LocationCallback;
import app.location.LocationHelper;

import ui.fragments.SettingsFragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Activity that hosts the preferences fragment for the app.
 */
public class PreferencesActivity extends AppCompatActivity implements LocationCallback {
    /**
     * Log tag, also passed to AppUtils.requestNotificationPermission.
     */
    public static final String TAG = PreferencesActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_preferences);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(StringIds.settings_title));

        // Display the fragment as the main content.
        SettingsFragment preferencesFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(ViewIds.preferences_fragment, preferencesFragment).commit();

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0); //remove drop shadow
            // The color comes from a theme attribute. MaterialColors.getColor falls back to blue
            // when the attribute does not resolve.
            supportActionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, AttrIds.action_bar_color, Color.BLUE)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled above. Routing it through finish makes it return
        // the same result as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridden so the up arrow and back both report RESULT_OK with the update-UI action and no
     * extras.
     */
    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.car.android.parking.locator.UPDATE_UI_ACTION");
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onLocationSettingsSatisfied(Activity activity) {
        // Once location settings are satisfied, the location permission request follows.
        LocationHelper.requestLocationPermission(this, activity);
    }

    @Override
    public void onLocationSettingsFailed(Activity activity) {
        LocationHelper.showLocationRequiredDialog(this, activity);
    }

    /**
     * Only the first entry of grantResults is checked. In each branch, an empty array means the
     * prompt was interrupted and is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //activity recognition permission request
        if (requestCode == 35) {
            AlertDialog.Builder alert;
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Recognition starts as soon as the permission is granted, before the
                    // notification permission is settled.
                    ActivityRecognitionHelper.startActivityRecognition(PreferencesActivity.this);

                    if (!AppUtils.hasNotificationPermission(this)) {
                        //request the notification permission
                        AppUtils.requestNotificationPermission(this, TAG, 37);
                    } else {
                        //notification permission already available
                        AppUtils.setActivityRecognitionNotificationOn(this, true);

                        if (!LocationHelper.hasBackgroundLocationPermission(this)) {
                            requestBackgroundLocation(this, false);
                        }
                    }
                } else {
                    // Both dialogs end by switching activity recognition off. They cannot be
                    // cancelled, and differ only in title, message and handler.
                    boolean shouldProvideRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.ACTIVITY_RECOGNITION);

                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously but didn't check the "Don't ask again" checkbox.
                    if (shouldProvideRationale) {
                        // Build the alert dialog
                        alert = new MaterialAlertDialogBuilder(this)
                                .setTitle(getString(StringIds.activity_recognition_rationale_title))
                                .setMessage(getString(StringIds.activity_recognition_rationale_message))
                                .setPositiveButton(android.R.string.ok, this::onActivityRecognitionDenied)
                                .setIcon(DrawableIds.baseline_warning_24)
                                .setCancelable(false);
                    } else {
                        // Build the alert dialog
                        alert = new MaterialAlertDialogBuilder(this)
                                .setTitle(getString(StringIds.permission_denied_title))
                                .setMessage(getString(StringIds.activity_recognition_denied_message))
                                .setPositiveButton(android.R.string.ok, this::onActivityRecognitionDeniedPermanently)
                                .setIcon(DrawableIds.baseline_warning_24)
                                .setCancelable(false);
                    }

                    alert.show();
                }
            } else {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            }
        } else if (requestCode == 37) {
            //check if the notification permission was granted
            if (grantResults.length > 0) {
                // Grant turns the activity-recognition notification flag on and moves on to
                // background location.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.setActivityRecognitionNotificationOn(this, true);

                    //now prompt for background location permission
                    if (!LocationHelper.hasBackgroundLocationPermission(this)) {
                        requestBackgroundLocation(this, false);
                    }
                } else {
                    // The flag is switched off on denial, before the dialog shows.
                    AppUtils.setActivityRecognitionNotificationOn(this, false);

                    // The dialog cannot be cancelled, so onNotificationDenied always runs
                    // when it closes.
                    AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this)
                            .setTitle(getString(StringIds.permission_denied_title))
                            .setMessage(getString(StringIds.notification_denied_message))
                            .setPositiveButton(android.R.string.ok, this::onNotificationDenied)
                            .setIcon(DrawableIds.baseline_warning_24)
                            .setCancelable(false);
                    builder.show();
                }
            } else {
                Log.i(TAG, "User interaction was cancelled.");
            }
        } else if (requestCode == 39) {
            // If the request for next UI interaction is cancelled, the permission
            // request is cancelled and you receive empty arrays.
            if (grantResults.length > 0) {
                // A grant needs no further step. A denial shows the permission-denied dialog with
                // false as its flag.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted.
                } else {
                    // Permission denied.
                    LocationHelper.showPermissionDeniedDialog(this, false);
                }
            } else {
                Log.i(TAG, "User interaction was cancelled.");
            }
        }
    }

    @Override
    public void onLocationSaved() {
        //stub
    }

    @Override
    public void setFetchingLocation(boolean fetchingLocation) {
        //stub
    }

    @Override
    public void setLocationPending(boolean locationPending) {
        //stub
    }

    /**
     * Forwards to LocationHelper. Every call in this class passes false for reset.
     */
    public void requestBackgroundLocation(Activity activity, boolean reset) {
        //start the location permission request
        LocationHelper.requestBackgroundLocationPermission(this, activity, reset);
    }

    /**
     * The same effect as onActivityRecognitionDenied, kept as a separate handler for the dialog
     * shown when no rationale is needed.
     */
    private void onActivityRecognitionDeniedPermanently(DialogInterface dialogInterface, int i) {
        AppUtils.setActivityRecognitionOn(PreferencesActivity.this, false);
    }

    private void onActivityRecognitionDenied(DialogInterface dialogInterface, int i) {
        AppUtils.setActivityRecognitionOn(PreferencesActivity.this, false);
    }

    /**
     * Denying notifications does not stop the chain: background location is still requested if it
     * is missing.
     */
    private void onNotificationDenied(DialogInterface dialogInterface, int i) {
        //if still no permission then just request it
        if (!LocationHelper.hasBackgroundLocationPermission(this)) {
            requestBackgroundLocation(this, false);
        }
    }
}
