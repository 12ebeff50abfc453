/*
 * Broadcast receiver bound to one MainActivity; it reads the route builder's two extras and passes
 * a usable route on to the screen.
 */
package receivers;

import com.car.android.parking.locator.activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the route builder's answer (BUILT_ROUTE_ON_MAP_ACTION). The request is over either way;
 * a route that was not stopped and is not empty is drawn.
 */
public class RouteBuiltReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public RouteBuiltReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The worker spells the two keys differently (BUILT / BUILD); both are read as it writes them.
        boolean stopped = intent.getBooleanExtra("com.car.android.parking.locator.BUILD_ROUTE_STOPPED", false);
        String route = intent.getStringExtra("com.car.android.parking.locator.BUILT_ROUTE_RESULT");
        // Cleared before the checks, so a stopped or empty answer still ends the pending state.
        activity.setLocationPending(false);
        // A missing stopped flag reads as false, and a missing route reads as null, which is not
        // drawn.
        if (!stopped && route != null && !route.isEmpty()) {
            activity.showRoute(route);
        }
    }
}
