/*
 * Shows the rate plans stored in the local database as a list, with a text view in its place when
 * the list is empty. Adding or editing goes through editLauncher into AddParkingRateActivity, and
 * the result comes back to onEditResult. From there handleRateOperation writes the rate to the
 * database, and applyRateChange patches the displayed list, keeps it newest-id first, and
 * notifies, scrolls and selects. The adapter holds the selection, which survives recreation
 * through onSaveInstanceState. onCreateView must run first, since the other methods use the
 * adapter and views it creates.
 */
package ui.fragments;

import app.notify.LayoutIds;
import app.notify.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.car.android.parking.locator.activities.AddParkingRateActivity;
import com.car.android.parking.locator.activities.ParkingRatesListActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ParkingRatesFragment extends Fragment
{
    private adapters.ParkingRatesAdapter ratesAdapter;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ActivityResultLauncher<Intent> editLauncher;

    public ParkingRatesFragment() {}

    /**
     * Acts only on RESULT_OK with a non-null Intent whose action matches. The operation arrives as
     * an enum ordinal, so a missing extra falls back to the first RateOperation constant, and the
     * int must be a valid ordinal.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            String action = data.getAction();
            if (action.equals("com.car.android.parking.locator.SEND_PARKING_RATE_RESULT")) {
                operations.RateOperation operationType = operations.RateOperation.values()[data.getIntExtra("com.car.android.parking.locator.EDIT_OPERATION_TYPE", 0)];
                model.RatePlan rate = data.getParcelableExtra("com.car.android.parking.locator.EDIT_PARKING_RATE");
                handleRateOperation(rate, operationType);
            }
        }
    }

    /**
     * Linear scan by plan id that returns the first matching position, or -1 when no rate has that
     * id.
     */
    protected int indexOfRate(ArrayList<model.RatePlan> list, long dbId) {
        for (int i = 0; i < list.size(); i++) {
            model.RatePlan rate = list.get(i);
            if (rate.getPlanId() == dbId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Orders by ascending plan id. Comparing with < and > instead of subtracting keeps the int
     * result correct for any pair of long ids.
     */
    private static int compareRates(model.RatePlan rate1, model.RatePlan rate2) {
        if (rate1.getPlanId() < rate2.getPlanId()) {
            return -1;
        } else if (rate1.getPlanId() > rate2.getPlanId()) {
            return 1;
        }
        return 0;
    }

    /**
     * Sorts in place, ascending by id; applyRateChange reverses the result to get newest first.
     */
    private void sortRates(ArrayList<model.RatePlan> list) {
        Collections.sort(list, (rate1, rate2) -> {
            return compareRates(rate1, rate2);
        });
    }

    public static ParkingRatesFragment newInstance(long dbId) {
        ParkingRatesFragment fragment = new ParkingRatesFragment();
        Bundle args = new Bundle();
        args.putLong("com.car.android.parking.locator.PARKING_RATE_DB_ID", dbId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentParkingRates, container, false);

        recyclerView = rootView.findViewById(ViewIds.parkingRatesList);
        emptyView = rootView.findViewById(ViewIds.emptyRatesText);

        Context context = requireContext();
        // Every stored rate is loaded once per view creation; later changes reach the list through
        // applyRateChange and deleteRate.
        database.ParkingDatabase db = new database.ParkingDatabase(context);
        ArrayList<model.RatePlan> rateArray = db.getAll();

        // The cast throws ClassCastException unless the host is a ParkingRatesListActivity, which
        // the adapter is given.
        ParkingRatesListActivity parentActivity = (ParkingRatesListActivity) requireActivity();
        ratesAdapter = new adapters.ParkingRatesAdapter(rateArray, parentActivity);

        recyclerView.setAdapter(ratesAdapter);

        // Must follow setAdapter, because updateEmptyState reads the item count from the
        // RecyclerView's adapter.
        updateEmptyState();

        long selectedDbId = -1;
        // A fresh start selects the id from the arguments. A recreation restores the item saved in
        // onSaveInstanceState instead. If no item was saved, nothing is selected.
        if (savedInstanceState == null) {
            // The arguments are read without a null check, so the fragment is expected to come
            // from newInstance; -1 is used when the key is absent.
            selectedDbId = getArguments().getLong("com.car.android.parking.locator.PARKING_RATE_DB_ID", -1);
            selectRate(selectedDbId);
        } else {
            model.RatePlan selectedItem = savedInstanceState.getParcelable("com.car.android.parking.locator.PARKING_RATE_SELECTED_ITEM");
            if (selectedItem != null) {
                selectedDbId = selectedItem.getPlanId();
                selectRate(selectedDbId);
            }
        }

        // Registers the launcher that getEditLauncher hands out and openAddRate uses; its results
        // go to onEditResult.
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));

        return rootView;
    }

    public ActivityResultLauncher<Intent> getEditLauncher() {
        return editLauncher;
    }

    public void updateEmptyState() {
        if (recyclerView.getAdapter().getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * An ADD_OPERATION inserts the rate and stamps the returned row id on it before
     * applyRateChange, which finds and selects rates by id. Every other operation overwrites the
     * row at the rate's existing id.
     */
    public void handleRateOperation(model.RatePlan rate, operations.RateOperation operation) {
        boolean isNewRate = false;
        database.ParkingDatabase db = new database.ParkingDatabase(getContext());

        if (operation == operations.RateOperation.ADD_OPERATION) {
            isNewRate = true;
            long dbId = db.insert(rate);
            rate.setPlanId(dbId);
        } else {
            db.update(rate.getPlanId(), rate);
        }

        applyRateChange(rate, isNewRate);
    }

    public void applyRateChange(model.RatePlan rate, boolean isNewRate) {
        ArrayList<model.RatePlan> currentRateList = ratesAdapter.getRates();
        int rateIndex = -1;
        long rateDbId = rate.getPlanId();
        // A new rate goes in front, and an edited rate replaces its old entry. An id not in the
        // list returns early, leaving the screen and empty state untouched.
        if (isNewRate) {
            currentRateList.add(0, rate);
            rateIndex = 0;
        } else {
            rateIndex = indexOfRate(currentRateList, rateDbId);
            if (rateIndex == -1) {
                return;
            }
            currentRateList.set(rateIndex, rate);
        }
        // Sorting a copy ascending and reversing it gives newest-first order; comparing that with
        // the current list shows whether the change kept the list ordered.
        ArrayList<model.RatePlan> newRateList = new ArrayList<>(currentRateList);
        sortRates(newRateList);

        Collections.reverse(newRateList);

        // Still ordered: for example ids [5,3,1] plus new id 6 give [6,5,3,1], so a single-item
        // insert or change notification is enough.
        if (newRateList.equals(currentRateList)) {
            if (!isNewRate) {
                ratesAdapter.notifyItemChanged(rateIndex);
            } else {
                ratesAdapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
                selectRate(rateDbId);
            }
        } else {
            // Out of order: for example an edit that leaves [3,5,1] is replaced by the sorted
            // [5,3,1], every row is refreshed, and the view scrolls to the rate's new position.
            ratesAdapter.setRates(newRateList);
            ratesAdapter.notifyItemRangeChanged(0, newRateList.size());

            rateIndex = indexOfRate(newRateList, rateDbId);
            if (rateIndex != -1) {
                recyclerView.scrollToPosition(rateIndex);
            }

            if (isNewRate) {
                selectRate(rateDbId);
            }
        }

        updateEmptyState();
    }

    public void selectRate(long dbId) {
        ratesAdapter.selectById(dbId);
    }

    public model.RatePlan getSelectedRate() {
        return ratesAdapter.getSelected();
    }

    /**
     * Removal goes through the adapter only; this method does not touch the database.
     */
    public void deleteRate(model.RatePlan rate) {
        ratesAdapter.deleteRate(rate);
        updateEmptyState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected item may be null, which the restore branch in onCreateView handles by
        // selecting nothing.
        outState.putParcelable("com.car.android.parking.locator.PARKING_RATE_SELECTED_ITEM", ratesAdapter.getSelected());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Marks the request as an add by its ordinal; the result returns through editLauncher to
     * onEditResult.
     */
    public void openAddRate() {
        Intent intent = new Intent(requireContext(), AddParkingRateActivity.class);
        intent.putExtra("com.car.android.parking.locator.EDIT_OPERATION_TYPE", operations.RateOperation.ADD_OPERATION.ordinal());
        editLauncher.launch(intent);
    }

}
