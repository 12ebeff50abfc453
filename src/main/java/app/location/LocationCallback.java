package app.location;

import android.app.Activity;

/**
 * Hooks through which LocationHelper reports progress back to the screen; its logTag is also
 * LocationHelper's tag.
 */
public interface LocationCallback {
    String logTag = "U0";

    /**
     * Set true before a fetch starts and cleared on success, cancel and failure alike.
     */
    void setFetchingLocation(boolean fetchingLocation);

    /**
     * Only cleared here, on cancel or failure of the route-location request.
     */
    void setLocationPending(boolean locationPending);

    /**
     * Called after a settings check passes, but only while fine location is still missing.
     */
    void onLocationSettingsSatisfied(Activity activity);

    void onLocationSaved();

    /**
     * Called when settings can't be met or their resolution dialog can't be started.
     */
    void onLocationSettingsFailed(Activity activity);
}
