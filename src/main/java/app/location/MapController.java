/*
 * Declares the callbacks that MapHelper's static methods call back into: camera moves, storing and
 * drawing the parking marker and route, busy state, map listeners and location updates.
 * MapHelper.enableMyLocation drives most of them. It calls onLocationUpdate when a fix arrives,
 * then registerMapListeners, findLocateButton, setMapBusy, setRoute with drawRoute, and finally
 * showParkingDetails. MapHelper.updateMapLocation uses animateToLocation, addParkingMarker and
 * setParkingMarker.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Contract for the map operations used by {@link MapHelper}.
 */
public interface MapController {
    /**
     * Computed once when the interface is initialized; MapHelper passes it to Log.i as its tag.
     */
    String logTag = createLogTag();

    static String createLogTag() {
        return "Z";
    }

    void animateToLocation(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            double latitude,
            double longitude,
            boolean animated
    );

    void setParkingMarker(@Nullable Marker marker);

    void setRoute(@Nullable Polyline overlay);

    /**
     * A null result is passed straight to setRoute by MapHelper, which leaves no route stored.
     */
    @Nullable
    Polyline drawRoute(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            @NonNull String encodedRoute
    );

    void showParkingDetails(boolean centerOnMarker);

    void onLocationUpdate(
            @NonNull Activity activity,
            @NonNull GoogleMap googleMap,
            @NonNull Location location,
            @Nullable Marker parkingMarker,
            boolean animated,
            boolean firstLocation
    );

    void setMapBusy(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            boolean loading
    );

    void registerMapListeners(@NonNull GoogleMap googleMap);

    /**
     * Whatever this returns, including null, is what MapHelper.updateMapLocation hands to
     * setParkingMarker.
     */
    @Nullable
    Marker addParkingMarker(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            @Nullable Marker currentMarker
    );

    @Nullable
    View findLocateButton(@NonNull AppCompatActivity activity);
}
