/*
 * Broadcast receiver bound to one MainActivity; any broadcast it receives recreates that activity,
 * so the new theme applies when the activity is built again.
 */
package receivers;

import com.car.android.parking.locator.activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Recreates the main screen in the newly chosen theme (THEME_CHANGED_RECREATE).
 */
public class ThemeChangeReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public ThemeChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.recreate();
    }
}
