/*
 * Broadcast receiver bound to one MainActivity. On every broadcast it gets, it asks that activity
 * to reload its parking, whatever the intent carries.
 */
package receivers;

import com.car.android.parking.locator.activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the main screen when a parking event was added or changed elsewhere
 * (UPDATE_PARKING_EVENTS_ACTION).
 */
public class ParkingEventReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public ParkingEventReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshParking();
    }
}
