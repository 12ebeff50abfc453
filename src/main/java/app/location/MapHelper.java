/*
 * Static map operations that take a MapController and send most state changes back through it,
 * keeping no state of their own. enableMyLocation is the main entry. It turns on the map's
 * my-location layer, asks the fused location client for the last known fix with a fresh
 * high-accuracy fix as fallback, and passes any fix to controller.onLocationUpdate. It then
 * registers listeners, hides the locate view, sets the map type, clears busy state and redraws any
 * stored route. updateMapLocation animates the camera on user actions and replaces the parking
 * marker. enqueueRouteBuilder hands route building to a unique WorkManager job.
 */
package app.location;

import database.ParkingDatabase;
import model.Trip;
import app.notify.AppUtils;
import app.notify.BoolIds;
import app.notify.DrawableIds;
import app.notify.StringIds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.car.android.parking.locator.workers.RouteBuilderWorker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Map-related operations (markers, overlays, camera movements).
 */
public final class MapHelper {

    /**
     * Locate a view inside the map fragment.
     */
    @Nullable
    public static View findMapView(@NonNull MapController controller, @NonNull AppCompatActivity activity) {
        // A null lookup result ends the method with null before getView() is called on it.
        Fragment mapFragment =
                activity
                        .getSupportFragmentManager()
                        .findFragmentByTag("com.car.android.parking.locator.MAP_FRAGMENT");
        if (mapFragment == null) {
            return null;
        }

        return mapFragment.getView().findViewById(2);
    }

    /**
     * Enable my-location features on the provided map and obtain an immediate
     * location fix.
     */
    @SuppressLint("MissingPermission")
    public static void enableMyLocation(
            @NonNull MapController controller,
            @NonNull AppCompatActivity activity,
            @Nullable GoogleMap googleMap,
            @NonNull FusedLocationProviderClient fusedLocationClient,
            @Nullable Marker markerParking,
            @Nullable String routeStr,
            @Nullable Polyline routePolyLine,
            @Nullable Trip parkingSpot,
            boolean showBigButton,
            boolean isUserTriggeredAction
    ) {
        // Only SecurityException is caught. It is printed, and showParkingDetails is not reached
        // for that call.
        try {
            Log.i(MapController.logTag, "Enabling my location on map");

            // This stays true only when googleMap is null, because every non-null path sets it to
            // false below. showParkingDetails therefore receives true only without a map.
            boolean centerOnMarker = true;

            if (googleMap != null) {

                // Needs location permission at runtime. Without it this throws SecurityException,
                // which the catch below absorbs, so nothing after this line runs for that call.
                googleMap.setMyLocationEnabled(true);

                // These tasks complete asynchronously, so onLocationUpdate runs after the rest of
                // this method, including showParkingDetails, has already returned. getLastLocation
                // can succeed with a null location, so both that case and a failed task fall back
                // to getCurrentLocation.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(activity, loc -> {
                            if (loc != null) {
                                controller.onLocationUpdate(
                                        activity,
                                        googleMap,
                                        loc,
                                        markerParking,
                                        showBigButton,
                                        isUserTriggeredAction
                                );
                            } else {
                                // The CancellationTokenSource is not kept, so nothing here can
                                // cancel the request. A null fix from the fallback is dropped
                                // without further retries.
                                fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken())
                                        .addOnSuccessListener(activity, location -> {
                                            if (location != null) {
                                                controller.onLocationUpdate(
                                                        activity,
                                                        googleMap,
                                                        location,
                                                        markerParking,
                                                        showBigButton,
                                                        isUserTriggeredAction
                                                );
                                            }
                                        });
                            }
                        })
                        .addOnFailureListener(e -> {
                            // This failure listener has no activity argument, so unlike the
                            // success listeners it is not removed with the activity's lifecycle;
                            // the nested success listener is.
                            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken())
                                    .addOnSuccessListener(activity, loc -> {
                                        if (loc != null) {
                                            controller.onLocationUpdate(
                                                    activity,
                                                    googleMap,
                                                    loc,
                                                    markerParking,
                                                    showBigButton,
                                                    isUserTriggeredAction
                                            );
                                        }
                                    });
                        });

                // Registers the activity's marker click, info-window and drag listeners on the map.
                controller.registerMapListeners(googleMap);

                // The view is hidden once the map's own my-location layer is on; a null result is
                // simply skipped.
                View placeholder = controller.findLocateButton(activity);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }

                googleMap.setMapType(
                        AppUtils.getMapType(activity)
                );

                centerOnMarker = false;

                // Clears the busy state, which centerOnLocation sets to true around camera moves.
                controller.setMapBusy(activity, googleMap, false);

                // The old polyline is removed from the map and the controller's reference cleared
                // before any redraw, so a skipped or failed redraw leaves no stale route on
                // screen.
                if (routePolyLine != null) {
                    routePolyLine.remove();
                    controller.setRoute(null);
                }

                // drawRoute may return null, and setRoute(null) then leaves the route
                // cleared.
                if (routeStr != null) {
                    controller.setRoute(
                            controller.drawRoute(activity, googleMap, routeStr)
                    );
                }
            }

            controller.showParkingDetails(centerOnMarker);

        } catch (SecurityException e) {
            // The exception is only printed; the caller gets no signal that location could not be
            // enabled.
            e.printStackTrace();
        }
    }

    /**
     * Moves the camera to the point at zoom 18, animated or instantly, and does nothing without a
     * map. The busy flag is set true before and false right after. Because animateCamera returns
     * before the animation ends, the false call comes while the camera may still be moving.
     */
    public static void centerOnLocation(
            @NonNull MapController controller,
            @NonNull Context context,
            @Nullable GoogleMap googleMap,
            double lat,
            double lon,
            boolean animate
    ) {
        if (googleMap != null) {
            LatLng userLatLng = new LatLng(lat, lon);

            float zoom = 18f;

            controller.setMapBusy(context, googleMap, true);

            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngZoom(userLatLng, zoom);

            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }

            controller.setMapBusy(context, googleMap, false);
        }
    }

    /**
     * Padding moves the map's controls and camera target inward by that many pixels on each side.
     * Right padding is 60dp in both cases. Bottom padding is 180dp with pending notifications and
     * 60dp without. Left and top stay 0. The dp values go through AppUtils.dpToPx and are
     * truncated to int pixels.
     */
    public static void setMapPadding(@NonNull MapController controller,
                                      @NonNull Context context,
                                      @Nullable GoogleMap googleMap,
                                      boolean hasPendingNotifications) {
        if (googleMap == null) {
            return;
        }
        if (hasPendingNotifications) {
            googleMap.setPadding(
                    0,
                    0,
                    (int) AppUtils.dpToPx(60, context),
                    (int) AppUtils.dpToPx(180, context)
            );
        } else {
            googleMap.setPadding(
                    0,
                    0,
                    (int) AppUtils.dpToPx(60, context),
                    (int) AppUtils.dpToPx(60, context)
            );
        }
    }

    /**
     * Add a parking marker to the map for the active parking trip (if any),
     * removing the previous marker.
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public static Marker addParkingMarker(@NonNull MapController controller,
                                        @NonNull Context context,
                                        @Nullable GoogleMap googleMap,
                                        @Nullable Marker markerParking) {
        // The database is opened and the latest event read before the map check, so this read
        // happens even when googleMap is null.
        ParkingDatabase db = new ParkingDatabase(context);

        Trip activeParking = db.getLastEvent(true);

        // With no map, null is returned and remove() is not called on the existing marker.
        if (googleMap == null) {
            return null;
        }

        Marker newMarker = null;

        // The previous marker gets remove() in both branches. A new marker is created only when
        // activeParking.hasLocation() is true; otherwise null is returned.
        if (activeParking != null) {
            if (markerParking != null) {
                markerParking.remove();
            }

            if (activeParking.hasLocation()) {
                LatLng parking =
                        new LatLng(
                                activeParking.getLatitude(),
                                activeParking.getLongitude()
                        );

                newMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(parking)
                                .title(
                                        context.getString(StringIds.parking_marker_title)
                                )
                                .snippet(
                                        context.getString(StringIds.parkingMarkerSnippet)
                                )
                                .icon(
                                        BitmapDescriptorFactory.fromResource(DrawableIds.parkingMarkerIcon)
                                )
                );

                // addMarker can return null, so these calls are guarded. Draggable lets the drag
                // listener set up through registerMapListeners receive drags, and showInfoWindow
                // opens the title and snippet set above straight away.
                if (newMarker != null) {
                    newMarker.setDraggable(true);
                    newMarker.showInfoWindow();
                }
            }
        } else {
            if (markerParking != null) {
                markerParking.remove();
            }
        }

        return newMarker;
    }

    /**
     * Draw an encoded polyline (route) on the provided map.
     */
    @Nullable
    public static Polyline drawRoute(
            @NonNull MapController controller,
            @NonNull Context context,
            @Nullable GoogleMap googleMap,
            @NonNull String encodedRoute
    ) {
        // encodedRoute is annotated non-null but is still checked, so null or empty input, or a
        // missing map, returns null and nothing is drawn.
        if (googleMap != null &&
                encodedRoute != null &&
                !encodedRoute.isEmpty()) {

            // PolyUtil decodes the standard encoded-polyline format into the route's points in
            // order.
            List<LatLng> decoded =
                    PolyUtil.decode(encodedRoute);

            PolylineOptions polylineOptions =
                    new PolylineOptions();

            polylineOptions.addAll(decoded);

            // The line is 3dp wide, truncated to whole pixels.
            polylineOptions.width(
                    (int) AppUtils.dpToPx(3.0f, context)
            );

            polylineOptions.color(
                    ContextCompat.getColor(
                            context,
                            BoolIds.routeColor
                    )
            );

            // The pattern starts with a 4dp gap and then an 8dp dash, repeating along the line,
            // which gives a dashed route.
            polylineOptions.pattern(Arrays.asList(
                    new PatternItem[]{
                            new Gap(
                                    AppUtils.dpToPx(4.0f, context)
                            ),
                            new Dash(
                                    AppUtils.dpToPx(8.0f, context)
                            )
                    }
            ));

            return googleMap
                    .addPolyline(polylineOptions);
        }

        return null;
    }

    public static void updateMapLocation(@NonNull MapController controller,
                                         @NonNull Activity activity,
                                         @Nullable GoogleMap googleMap,
                                         @NonNull Location location,
                                         @Nullable Marker markerParking,
                                         boolean showBigButton,
                                         boolean isUserTriggeredAction) {
        // The camera moves only for user-triggered actions, and showBigButton is what is forwarded
        // as the animated flag. The marker refresh below runs every time.
        if (isUserTriggeredAction) {
            controller.animateToLocation(
                    activity,
                    googleMap,
                    location.getLatitude(),
                    location.getLongitude(),
                    showBigButton
            );
        }

        // Whatever addParkingMarker returns, including null, replaces the stored parking marker.
        controller.setParkingMarker(controller.addParkingMarker(activity, googleMap, markerParking));
    }

    /**
     * Enqueue a background worker to build a route between the
     * provided origin/destination coordinates.
     */
    public static void enqueueRouteBuilder(
            @NonNull Context context,
            double originLatitude,
            double originLongitude,
            double parkingLatitude,
            double parkingLongitude
    ) {
        // Empty constraints: the work has no network, battery or storage requirement before it may
        // run.
        Constraints constraints =
                new Constraints
                        .Builder()
                        .build();

        // The four coordinates go in under fixed keys, which the worker has to read with the same
        // names.
        Data input =
                new Data
                        .Builder()
                        .putDouble(
                                "com.car.android.parking.locator.ORIG_LATITUDE",
                                originLatitude
                        )
                        .putDouble(
                                "com.car.android.parking.locator.ORIG_LONGITUDE",
                                originLongitude
                        )
                        .putDouble(
                                "com.car.android.parking.locator.PARKING_LATITUDE",
                                parkingLatitude
                        )
                        .putDouble(
                                "com.car.android.parking.locator.PARKING_LONGITUDE",
                                parkingLongitude
                        )
                        .build();

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(RouteBuilderWorker.class)
                        .setConstraints(constraints)
                        .setInputData(input)
                        .build();

        // Unique work under one name with APPEND_OR_REPLACE. A new request is appended after a
        // pending or running one. If the existing chain has failed or was cancelled, the new
        // request replaces it instead.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.car.android.parking.locator.ROUTE_BUILDER_JOB",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }

}
