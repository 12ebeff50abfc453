/*
 * Hosts a ParkingRatesFragment in the rates container and forwards user actions to it. The add
 * button calls openAddRate. The edit item launches AddParkingRateActivity through the fragment's
 * edit launcher. The delete item asks for confirmation before deleteRate. finish is overridden, so
 * each exit, including the navigation arrow, returns RESULT_OK with the fragment's current
 * selection. ParkingEventViewActivity reads a null selection as clearing the trip's plan.
 */
package com.car.android.parking.locator.activities;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.MenuIds;
import app.notify.StringIds;
import app.notify.ViewIds;

import operations.RateOperation;

import model.RatePlan;

import ui.fragments.ParkingRatesFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Activity that lists the parking rates
 */
public class ParkingRatesListActivity extends AppCompatActivity {
    private FloatingActionButton addRateFab;

    private MaterialToolbar toolbar;

    /**
     * Returns null when the container holds no ParkingRatesFragment. Otherwise it returns whatever
     * the fragment reports as selected, which may itself be null.
     */
    @Nullable
    private RatePlan getSelectedRate() {
        //get the fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.rates_fragment_container);
        if (fragment instanceof ParkingRatesFragment) {
            ParkingRatesFragment ratesFragment = (ParkingRatesFragment) fragment;
            return ratesFragment.getSelectedRate();
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_parking_rates);

        Intent intent = getIntent();

        addRateFab = findViewById(ViewIds.add_fab);
        addRateFab.setOnClickListener(this::onAddClick);

        toolbar = findViewById(ViewIds.rates_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, so no second copy is stacked.
        if (savedInstanceState == null) {
            // The caller's plan id, or -1 when the extra is absent; -1 is the same no-plan marker
            // ParkingEventViewActivity uses.
            ParkingRatesFragment frag = ParkingRatesFragment.newInstance(intent.hasExtra("com.car.android.parking.locator.PARKING_RATE_DB_ID") ?
                    intent.getLongExtra("com.car.android.parking.locator.PARKING_RATE_DB_ID", -1) : -1);
            getSupportFragmentManager().beginTransaction().replace(ViewIds.rates_fragment_container, frag, "com.car.android.parking.locator.PARKING_LIST_FRAGMENT_NAME").commit();
        }
    }

    private void onAddClick(View view) {
        //get the fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.rates_fragment_container);
        if (fragment instanceof ParkingRatesFragment) {
            ParkingRatesFragment ratesFragment = (ParkingRatesFragment) fragment;
            ratesFragment.openAddRate();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.edit_option_menu, menu);
        // When the theme is not light, the edit and delete icons are tinted.
        if (!AppUtils.isLightTheme(this)) {
            AppUtils.tintMenuIcon(this, menu, ViewIds.action_edit);
            AppUtils.tintMenuIcon(this, menu, ViewIds.action_delete);
        }

        return true;
    }

    /**
     * Edit and delete both need a selected rate. With none, a warning dialog shows and the click
     * is reported as handled. Edit passes the plan and the ordinal of RateOperation.EDIT_OPERATION
     * to the editor.
     */
    private boolean onMenuItemSelected(MenuItem item){
        //get the fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.rates_fragment_container);
        if (fragment instanceof ParkingRatesFragment) {
            ParkingRatesFragment ratesFragment = (ParkingRatesFragment) fragment;
            RatePlan selectedRate = ratesFragment.getSelectedRate();

            //check if it is a valid menu item
            if ((item.getItemId() == ViewIds.action_edit) ||
                    (item.getItemId() == ViewIds.action_delete)) {

                if (selectedRate == null) {
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(getString(StringIds.no_rate_selected_title))
                            .setMessage(getString(StringIds.no_rate_selected_message))
                            .setPositiveButton(android.R.string.ok, ParkingRatesListActivity::onEmptyRateDismissed)
                            .setIcon(DrawableIds.baseline_warning_24)
                            .show();
                    return true;
                }
                if (item.getItemId() == ViewIds.action_edit) {
                    Intent intent = new Intent(this, AddParkingRateActivity.class);
                    intent.putExtra("com.car.android.parking.locator.EDIT_PARKING_RATE", selectedRate);
                    intent.putExtra("com.car.android.parking.locator.EDIT_OPERATION_TYPE", RateOperation.EDIT_OPERATION.ordinal());
                    ratesFragment.getEditLauncher().launch(intent);
                    return true;
                } else if (item.getItemId() == ViewIds.action_delete) {
                    // Deletion happens only when OK is pressed. The fragment and selected plan are
                    // captured now, when the menu item is clicked, not when the dialog closes.
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(getString(StringIds.delete_rate_title))
                            .setMessage(getString(StringIds.delete_rate_message))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> ParkingRatesListActivity.onDeleteConfirmed(fragment, selectedRate, dialog, which))
                            .setNegativeButton(android.R.string.cancel, ParkingRatesListActivity::onDeleteCancelled)
                            .setIcon(DrawableIds.baseline_warning_24)
                            .show();
                }
            }
        }
        return false;
    }

    private static void onEmptyRateDismissed(DialogInterface dialog, int which) {
    }

    /**
     * The cast holds because this handler is built only inside the instanceof branch of
     * onMenuItemSelected.
     */
    private static void onDeleteConfirmed(Fragment fragment, RatePlan selectedRate, DialogInterface dialog, int which) {
        ParkingRatesFragment ratesFragment = (ParkingRatesFragment) fragment;
        ratesFragment.deleteRate(selectedRate);
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Reads the selection before super.finish, while the fragment is still attached, and reports
     * RESULT_OK even when nothing is selected.
     */
    @Override
    public void finish() {
        RatePlan selectedRate = getSelectedRate();

        Intent resultIntent = new Intent();
        resultIntent.setAction("com.car.android.parking.locator.PARKING_RATE_SELECTED_ACTION");
        resultIntent.putExtra("com.car.android.parking.locator.PARKING_RATE_SELECTED_RESULT", selectedRate);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }
}
