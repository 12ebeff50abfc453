/*
 * Links a location request to one parking record and to the worker that waits for it; the worker's
 * stop flag is how this callback ends the wait.
 */
package callbacks;

import com.car.android.parking.locator.workers.GetGPSPositionWorker;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import android.content.Context;
import android.location.Location;

/**
 * Saves the first position that arrives for an automatic parking, then asks the worker to stop
 * listening. Later updates are ignored.
 */
public class ParkingLocationCallback extends LocationCallback {
    private final Context context;
    private final GetGPSPositionWorker worker;
    private final long recordId;
    /**
     * Set before saving, so that a batch arriving later cannot save or notify a second time.
     */
    private boolean saved = false;

    public ParkingLocationCallback(Context context, GetGPSPositionWorker worker, long recordId) {
        this.context = context;
        this.worker = worker;
        this.recordId = recordId;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        Location location = result.getLastLocation();
        // A batch without a fix is skipped, and the callback keeps waiting.
        if (!saved && location != null) {
            saved = true;
            GetGPSPositionWorker.saveLocationAndNotify(context, recordId, location);
            worker.setStopRequested(true);
        }
    }
}
