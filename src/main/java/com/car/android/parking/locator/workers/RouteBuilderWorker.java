/*
 * Asks the Directions service for a walking route from the input origin to the parking position,
 * blocking the worker thread. It sends the first route's encoded overview polyline in a local
 * BUILT_ROUTE_ON_MAP_ACTION broadcast with the stopped flag false. When the work is stopped,
 * onStopped cancels the token source and sends the same action with the stopped flag true and no
 * route. A doWork that finishes after that sends nothing.
 */
package com.car.android.parking.locator.workers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.car.android.parking.locator.activities.MainActivity;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.errors.ApiException;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;

import java.io.IOException;

/**
 *  Worker that requests a walking route to the parking position (a blocking call) and
 *  broadcasts its encoded polyline.
 */
public class RouteBuilderWorker extends Worker {
    /**
     * Only a flag shared between onStopped and doWork; it is not passed to the Directions request,
     * so cancelling does not cut the request short.
     */
    private CancellationTokenSource routeCanceller;

    public RouteBuilderWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        routeCanceller = new CancellationTokenSource();
    }

    @Override
    public ListenableWorker.Result doWork() {
        //get input arguments
        Data inputData = getInputData();
        // Missing coordinates read as 0.0.
        double origLat = inputData.getDouble("com.car.android.parking.locator.ORIG_LATITUDE", 0.0);
        double origLon = inputData.getDouble("com.car.android.parking.locator.ORIG_LONGITUDE", 0.0);
        double parkingLat = inputData.getDouble("com.car.android.parking.locator.PARKING_LATITUDE", 0.0);
        double parkingLon = inputData.getDouble("com.car.android.parking.locator.PARKING_LONGITUDE", 0.0);

        // The service base address comes from the directions_base_url preference, with a default
        // when it is unset.
        GeoApiContext geoApiContext = new GeoApiContext.Builder()
                .apiKey(MainActivity.MAPS_API_KEY)
                // The Directions service address is a setting; by default it is Google's own.
                .baseUrlOverride(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("directions_base_url", "https://maps.googleapis.com"))
                .build();

        DirectionsResult result = null;
        try {
            com.google.maps.model.LatLng originLatLng = new com.google.maps.model.LatLng(origLat, origLon);
            com.google.maps.model.LatLng parkingLatLng = new com.google.maps.model.LatLng(parkingLat, parkingLon);
            result = DirectionsApi.newRequest(geoApiContext).origin(originLatLng).destination(parkingLatLng).mode(TravelMode.WALKING).await();
        } catch (ApiException | InterruptedException | IOException e) {
            e.printStackTrace();
        }
        // The context is built per run and shut down on every path, including failures.
        geoApiContext.shutdown();
        String resultValue = "";
        // Only the first route is used; no route or no overview polyline gives an empty string,
        // which is still broadcast.
        if(result != null) {
            if(result.routes.length > 0 ) {
                if(result.routes[0].overviewPolyline != null) {
                    resultValue = result.routes[0].overviewPolyline.getEncodedPath();
                }
            }
        }
        if(!routeCanceller.getToken().isCancellationRequested()){
            Intent updateRoute = new Intent();
            updateRoute.setAction("com.car.android.parking.locator.BUILT_ROUTE_ON_MAP_ACTION");
            updateRoute.putExtra("com.car.android.parking.locator.BUILT_ROUTE_RESULT", resultValue);
            updateRoute.putExtra("com.car.android.parking.locator.BUILD_ROUTE_STOPPED", false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateRoute);
        }
        // Success is returned whether or not a route was found.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        routeCanceller.cancel();
        Intent updateRoute = new Intent();
        updateRoute.setAction("com.car.android.parking.locator.BUILT_ROUTE_ON_MAP_ACTION");
        updateRoute.putExtra("com.car.android.parking.locator.BUILD_ROUTE_STOPPED", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateRoute);
    }
}
