/*
 * Forwards fused location results to RadarFragment: only the newest fix of each batch is passed
 * on, followed by an orientation update on every batch.
 */
package callbacks;

import ui.fragments.RadarFragment;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Hands each position update to the radar, which redraws with it.
 */
public class LocationCallbackImpl extends LocationCallback {
    private final RadarFragment fragment;

    public LocationCallbackImpl(RadarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        fragment.onLocationUpdated(result.getLastLocation());
        fragment.updateOrientation();
    }
}
