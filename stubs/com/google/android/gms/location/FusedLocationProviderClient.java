/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location), whose
 * client needs the Play services app on the device. Only the members this app calls; the work is
 * done over the platform LocationManager.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fused location over the platform GPS provider.
 */
public class FusedLocationProviderClient {
    private static final String PROVIDER = LocationManager.GPS_PROVIDER;

    private final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        checkPermission();
        return Tasks.forResult(manager.getLastKnownLocation(PROVIDER));
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        // Priority is dropped; every request here uses the GPS provider.
        return getCurrentLocation(new CurrentLocationRequest.Builder().setPriority(priority).build(), token);
    }

    /**
     * A recent enough last fix answers at once; otherwise the next fix does, or null once the
     * request's duration has passed. Cancelling the token cancels the task.
     */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        checkPermission();
        TaskCompletionSource<Location> source = token == null ? new TaskCompletionSource<>()
                : new TaskCompletionSource<>(token);
        Location last = manager.getLastKnownLocation(PROVIDER);
        if (last != null && (SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos()) / 1000000L
                <= request.maxUpdateAgeMillis) {
            source.trySetResult(last);
            return source.getTask();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);
                source.trySetResult(location);
            }
        };
        manager.requestLocationUpdates(PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        if (request.durationMillis != Long.MAX_VALUE) {
            handler.postDelayed(() -> {
                manager.removeUpdates(listener);
                source.trySetResult(null);
            }, request.durationMillis);
        }
        if (token != null) {
            token.onCanceledRequested(() -> {
                manager.removeUpdates(listener);
                handler.removeCallbacksAndMessages(null);
            });
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        checkPermission();
        // Each result holds one fix; the library may batch several.
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        // Only the interval reaches the platform; priority and the request's other settings are
        // dropped.
        manager.requestLocationUpdates(PROVIDER, request.intervalMillis, 0f, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private void checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Location permission not granted");
        }
    }
}
