package app.location;

import app.data.ParkingDatabase;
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
import androidx.appcompat.app.c_2;
import androidx.fragment.app.e_2;

import com.car.android.parking.locator.workers.RouteBuilderWorker;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;
import java.util.List;

import k0.f_2;
import k0.p_2;
import k0.y_2;

import n2.j_2;

import q2.g_2;
import q2.l_2;
import q2.m_2;
import q2.n_2;
import q2.q_2;
import q2.r_2;

import v2.b_2;

import o2.GoogleMap;

/**
 * Map-related operations (markers, overlays, camera movements).
 */
public final class MapHelper {

    /**
     * Locate a view inside the map fragment.
     */
    @Nullable
    public static View findMapView(@NonNull MapController controller, @NonNull c_2 activity) {
        // A null lookup result ends the method with null before c0() is called on it.
        e_2 mapFragment =
                (o2.i_2) activity
                        .k0()
                        .f0("com.car.android.parking.locator.MAP_FRAGMENT");
        if (mapFragment == null) {
            return null;
        }

        // findViewById gives null when no child has id 2, so callers must handle a null result on
        // both paths.
        return mapFragment.c0().findViewById(2);
    }

    /**
     * Enable my-location features on the provided map and obtain an immediate
     * location fix.
     */
    @SuppressLint("MissingPermission")
    public static void enableMyLocation(
            @NonNull MapController controller,
            @NonNull c_2 activity,
            @Nullable GoogleMap googleMap,
            @NonNull j_2 fusedLocationClient,
            @Nullable l_2 markerParking,
            @Nullable String routeStr,
            @Nullable q_2 routePolyLine,
            @Nullable Trip parkingSpot,
            boolean showBigButton,
            boolean isUserTriggeredAction
    ) {
        // Only SecurityException is caught. It is printed, and setLocationEnabled is not reached
        // for that call.
        try {
            Log.i(MapController.logTag3, "Enabling my location on map");

            // This stays true only when googleMap is null, because every non-null path sets it to
            // false below. setLocationEnabled therefore receives true only without a map.
            boolean myLocationButtonEnabled = true;

            if (googleMap != null) {

                googleMap.m(true);

                // Three paths reach onLocationUpdate: a non-null first result; a null first result
                // followed by a non-null second request; or a failed first request followed by a
                // non-null second request. A null second result never reaches onLocationUpdate.
                fusedLocationClient.f()
                        .g(activity, loc -> {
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
                                // This is the same fallback request as in the failure handler
                                // below. Keep the arguments identical so a null result and a
                                // failure recover the same way.
                                fusedLocationClient.i(100, new b_2().b())
                                        .g(activity, location -> {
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
                        .f(e -> {
                            fusedLocationClient.i(100, new b_2().b())
                                    .g(activity, loc -> {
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

                // This runs before the route is redrawn below, so whatever it clears cannot
                // include the newly drawn route.
                controller.clearMapOverlays(googleMap);

                View placeholder = controller.findPlaceholderView(activity);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }

                googleMap.l(
                        AppUtils.getMapType(activity)
                );

                myLocationButtonEnabled = false;

                controller.setMapBusy(activity, googleMap, false);

                // The old polyline is removed and the controller's reference dropped before any
                // new route is drawn. With a null routeStr, the map ends with no route.
                if (routePolyLine != null) {
                    routePolyLine.a();
                    controller.setRoute(null);
                }

                // drawEncodedRoute may return null, and setRoute(null) then leaves the route
                // cleared.
                if (routeStr != null) {
                    controller.setRoute(
                            controller.drawEncodedRoute(activity, googleMap, routeStr)
                    );
                }
            }

            controller.setLocationEnabled(myLocationButtonEnabled);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers the camera on lat/lon at a fixed zoom of 18, either animated or immediate. Nothing
     * happens when googleMap is null.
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

            // Busy is set and cleared around the camera call, so it is false again when this
            // method returns.
            controller.setMapBusy(context, googleMap, true);

            o2.a_2 cameraUpdate =
                    o2.b_2.a(userLatLng, zoom);

            if (animate) {
                googleMap.e(cameraUpdate);
            } else {
                googleMap.i(cameraUpdate);
            }

            controller.setMapBusy(context, googleMap, false);
        }
    }

    /**
     * Only the fourth argument differs between the branches: 180 dp with pending notifications, 60
     * dp otherwise. The dpToPx results are cast to int, so any fraction is truncated.
     */
    public static void setMapPadding(@NonNull MapController controller,
                                      @NonNull Context context,
                                      @Nullable GoogleMap googleMap,
                                      boolean hasPendingNotifications) {
        if (hasPendingNotifications) {
            googleMap.s(
                    0,
                    0,
                    (int) AppUtils.dpToPx(60, context),
                    (int) AppUtils.dpToPx(180, context)
            );
        } else {
            googleMap.s(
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
    public static l_2 addParkingMarker(@NonNull MapController controller,
                                        @NonNull Context context,
                                        @Nullable GoogleMap googleMap,
                                        @Nullable l_2 markerParking) {
        ParkingDatabase carPin = new ParkingDatabase(context);

        // The database is queried before the null-map check, so it is read even when the method
        // then returns null.
        Trip activeParking = carPin.p(true);

        // With no map, null is returned and d() is not called on the existing marker.
        if (googleMap == null) {
            return null;
        }

        l_2 newMarker = null;

        // The previous marker gets d() in both branches. A new marker is created only when
        // activeParking.z() is true; otherwise null is returned.
        if (activeParking != null) {
            if (markerParking != null) {
                markerParking.d();
            }

            if (activeParking.z()) {
                LatLng parking =
                        new LatLng(
                                activeParking.i(),
                                activeParking.n()
                        );

                newMarker = googleMap.b(
                        new m_2()
                                .G(parking)
                                .J(
                                        context.getString(StringIds.stringUpperK)
                                )
                                .I(
                                        context.getString(StringIds.stringUpperL)
                                )
                                .B(
                                        q2.c_2.c(DrawableIds.drawableN)
                                )
                );

                if (newMarker != null) {
                    newMarker.e(true);
                    newMarker.l();
                }
            }
        } else {
            if (markerParking != null) {
                markerParking.d();
            }
        }

        return newMarker;
    }

    /**
     * Draw an encoded polyline (route) on the provided map.
     */
    @Nullable
    public static q_2 drawRoute(
            @NonNull MapController controller,
            @NonNull Context context,
            @Nullable GoogleMap googleMap,
            @NonNull String encodedRoute
    ) {
        // An empty encodedRoute returns null instead of adding a polyline with no points.
        if (googleMap != null &&
                encodedRoute != null &&
                !encodedRoute.isEmpty()) {

            // Decodes the encoded polyline format into LatLng points, keeping their order.
            List<LatLng> decoded =
                    PolyUtil.decode(encodedRoute);

            r_2 polylineOptions =
                    new r_2();

            polylineOptions.b(decoded);

            polylineOptions.D(
                    (int) AppUtils.dpToPx(3.0f, context)
            );

            polylineOptions.e(
                    androidx.core.content.a_2.c(
                            context,
                            BoolIds.boolA
                    )
            );

            polylineOptions.B(Arrays.asList(
                    new n_2[]{
                            new q2.h_2(
                                    AppUtils.dpToPx(4.0f, context)
                            ),
                            new g_2(
                                    AppUtils.dpToPx(8.0f, context)
                            )
                    }
            ));

            return googleMap
                    .d(polylineOptions);
        }

        return null;
    }

    /**
     * The camera moves only for user-triggered updates, but the marker is refreshed on every call.
     * showBigButton is passed on as the animated flag.
     */
    public static void updateMapLocation(@NonNull MapController controller,
                                         @NonNull Activity activity,
                                         @Nullable GoogleMap googleMap,
                                         @NonNull Location location,
                                         @Nullable l_2 markerParking,
                                         boolean showBigButton,
                                         boolean isUserTriggeredAction) {
        if (isUserTriggeredAction) {
            controller.animateToLocation(
                    activity,
                    googleMap,
                    location.getLatitude(),
                    location.getLongitude(),
                    showBigButton
            );
        }

        // Whatever addMarker returns, including null, replaces the stored parking marker.
        controller.setParkingMarker(controller.addMarker(activity, googleMap, markerParking));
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
        k0.d_2 constraints =
                new k0.d_2
                        .a_2()
                        .a();

        // RouteBuilderWorker is this request's worker class, so these four keys form its input.
        // Renaming one here needs the same change where the worker reads it.
        androidx.work.b_2 input =
                new androidx.work.b_2
                        .a_2()
                        .e(
                                "com.car.android.parking.locator.ORIG_LATITUDE",
                                originLatitude
                        )
                        .e(
                                "com.car.android.parking.locator.ORIG_LONGITUDE",
                                originLongitude
                        )
                        .e(
                                "com.car.android.parking.locator.PARKING_LATITUDE",
                                parkingLatitude
                        )
                        .e(
                                "com.car.android.parking.locator.PARKING_LONGITUDE",
                                parkingLongitude
                        )
                        .a();

        p_2 workRequest =
                new p_2.a_2(RouteBuilderWorker.class)
                        .i(constraints)
                        .k(input)
                        .b();

        // Uses unique work under one fixed name with APPEND_OR_REPLACE. A new request is chained
        // after pending work of that name. If that work failed or was cancelled, the chain is
        // replaced rather than inheriting the failure.
        y_2.h(context)
                .g(
                        "com.car.android.parking.locator.ROUTE_BUILDER_JOB",
                        f_2.APPEND_OR_REPLACE,
                        workRequest
                );
    }

}
