/*
 * Runs the contextual bar of the history screen while rows are selected. Its delete action walks
 * the adapter's selected trips. It removes each trip from the database and its photo file from the
 * photo directory. It then drops the rows from the adapter, refreshes the activity's empty state
 * and broadcasts the change. Finishing the mode always ends in onDestroyActionMode, whether after
 * a delete or when the user leaves, and that call clears the adapter's selection.
 */
package actions;

import app.location.PhotoStorage;

import com.car.android.parking.locator.R;
import com.car.android.parking.locator.activities.HistoryActivity;

import database.ParkingDatabase;

import model.Trip;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.List;

/**
 * The selection mode of the history: deletes the selected parkings with their photos.
 */
public class HistoryActionModeCallback implements ActionMode.Callback {
    private final HistoryActivity activity;

    public HistoryActionModeCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.history_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu inflated in onCreateActionMode never needs changing.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.actionDeleteSelected) {
            return false;
        }
        ParkingDatabase db = new ParkingDatabase(activity);
        List<Trip> selected = activity.getAdapter().getSelected();
        for (Trip trip : selected) {
            db.deleteEvent(trip);
            // An empty photo name marks a parking without a photo, so no file is touched.
            if (!trip.getPhotoName().isEmpty()) {
                new File(PhotoStorage.getPhotoDirectory(activity), trip.getPhotoName()).delete();
            }
        }
        activity.getAdapter().removeItems(selected);
        activity.updateEmptyState();
        // ParkingEventReceiver reacts to this action by refreshing the main screen.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.car.android.parking.locator.UPDATE_PARKING_EVENTS_ACTION"));
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.getAdapter().clearSelection();
    }
}
