package app.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o2.GoogleMap;

import q2.l_2;
import q2.q_2;

/**
 * Contract for the map operations used by {@link MapHelper}.
 */
public interface MapController {
    /**
     * Interface fields are implicitly public static final, so this tag is computed once when the
     * interface is initialized. MapHelper's log calls share it.
     */
    String logTag3 = createLogTag();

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

    void setParkingMarker(@Nullable l_2 marker);

    void setRoute(@Nullable q_2 overlay);

    /**
     * Returns null when nothing is drawn. MapHelper passes the result straight to setRoute, which
     * accepts null.
     */
    @Nullable
    q_2 drawEncodedRoute(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            @NonNull String encodedRoute
    );

    void setLocationEnabled(boolean enabled);

    void onLocationUpdate(
            @NonNull Activity activity,
            @NonNull GoogleMap googleMap,
            @NonNull Location location,
            @Nullable l_2 parkingMarker,
            boolean animated,
            boolean firstLocation
    );

    void setMapBusy(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            boolean loading
    );

    void clearMapOverlays(@NonNull GoogleMap googleMap);

    @Nullable
    l_2 addMarker(
            @NonNull Context context,
            @NonNull GoogleMap googleMap,
            @Nullable l_2 currentMarker
    );

    @Nullable
    View findPlaceholderView(@NonNull androidx.appcompat.app.c_2 activity);
}
