/*
 * Static helpers that drive the location side of the app: permission prompts, a location-settings
 * check, one-shot high-accuracy fixes and background WorkManager jobs. fetchCurrentLocation writes
 * a fresh fix into the latest trip from ParkingDatabase and then queues address lookup under that
 * trip's id, while requestLocationForRoute passes a fix to MapHelper as a route start. Progress
 * goes back through LocationCallback flags, which both fix methods clear when their request is
 * canceled or fails. Dialogs chain: the background-location prompt can lead to the denied dialog,
 * then to the activity-recognition dialog, which may in turn request notification permission.
 */
package app.location;

import database.ParkingDatabase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.StringIds;

import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.workers.AddressResolutionWorker;
import com.car.android.parking.locator.workers.GetGPSPositionWorker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import model.Trip;

public final class LocationHelper {
    /**
     * Shares the "U0" tag declared on LocationCallback, so log lines from this helper and that
     * interface's implementers read alike.
     */
    private static final String logTag = LocationCallback.logTag;

    /**
     * On Android 10 and above, a reset call always shows the prompt with the formatted message,
     * while a normal call first asks AppUtils whether asking is still allowed and returns silently
     * if not. Below Android 10 background access needs no prompt, so a reset call goes straight to
     * the activity-recognition dialog and a normal call does nothing.
     */
    public static void requestBackgroundLocationPermission(LocationCallback callback,
                                                           Activity activity, boolean reset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.i(logTag, "Requesting background location permission");
            String message;
            if (reset) {
                message = activity.getString(StringIds.backgroundLocationMessageFormat,
                        activity.getString(StringIds.backgroundLocationMessageArg));
            } else {
                message = activity.getString(StringIds.backgroundLocationMessage);
                if (!AppUtils.canAskBackgroundLocation(activity)) {
                    return;
                }
            }
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.getString(StringIds.backgroundLocationTitle))
                    .setMessage(message)
                    .setPositiveButton(activity.getString(StringIds.requestPermissionButton), (dialog, which) -> {
                        // The grant result arrives in the activity's permission-result callback
                        // under request code 39.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                39);
                    })
                    .setNegativeButton(activity.getString(StringIds.declineButton), (dialog, which) -> {
                        // Records the refusal through AppUtils before the denied dialog; passing
                        // reset means the follow-up activity-recognition dialog only appears in
                        // the reset flow.
                        AppUtils.incrementBackgroundLocationDenied(activity);
                        showPermissionDeniedDialog(activity, reset);
                    })
                    .setIcon(DrawableIds.permissionDialogIcon)
                    .setCancelable(false)
                    .show();
        } else if (reset) {
            showActivityRecognitionDialog(activity);
        }
    }

    public static void requestLocationPermission(LocationCallback callback, Activity activity) {
        Log.i(logTag, "Requesting location permission");
        // The result comes back through the activity's permission-result callback with request
        // code 34.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                34);
    }

    /**
     * Asks the settings client whether the device settings can serve the given request. If they
     * can, onLocationSettingsSatisfied fires only while fine location is still missing, so an
     * already granted app skips straight to the welcome check. A resolvable failure opens the
     * system settings dialog, whose result returns through the activity's result callback with
     * request code 5; any other failure reports onLocationSettingsFailed.
     */
    public static void checkLocationSettings(LocationCallback callback, LocationRequest request,
                                             Activity activity) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(task1 -> {
            try {
                // getResult(ApiException.class) rethrows a task failure of that type, which is how
                // the settings status code reaches the catch block.
                task1.getResult(ApiException.class);
                Log.i(logTag, "Location setting ok");
                if (!hasFineLocationPermission(activity)) {
                    callback.onLocationSettingsSatisfied(activity);
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showWelcomeIfNeeded();
                }

            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Log.i(logTag, "Trying to resolve location settings...");
                            // The cast can fail if the status is RESOLUTION_REQUIRED but the
                            // exception is not resolvable; that, or a failed intent launch, is
                            // treated as unsatisfied settings.
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            resolvable.startResolutionForResult(activity, 5);
                        } catch (IntentSender.SendIntentException | ClassCastException e) {
                            callback.onLocationSettingsFailed(activity);
                        }
                        break;
                    default:
                        Log.e(logTag, "Can't satisfy location settings");
                        callback.onLocationSettingsFailed(activity);
                }
            }
        });
    }

    /**
     * Returns null without fine location, so callers must null-check before cancelling or
     * chaining. A location is used as the start of a route to the given point; a null location
     * only clears the pending flag.
     */
    public static Task<Location> requestLocationForRoute(LocationCallback callback, Context context,
                                                           FusedLocationProviderClient client, double latitude, double longitude,
                                                           CancellationTokenSource cancelableTask) {
        // Without fine location this returns before touching the callback, so the pending flag
        // keeps whatever value the caller set.
        if (!hasFineLocationPermission(context)) {
            return null;
        }
        // Max update age 0 forces a new fix instead of a cached one, and 30000 ms caps how long
        // the search may run; cancelling the token source ends the task through the canceled
        // listener.
        Task<Location> currentLocation = client.getCurrentLocation(new CurrentLocationRequest.Builder()
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setDurationMillis(30000L)
                .setGranularity(2)
                .setMaxUpdateAgeMillis(0L)
                .build(), cancelableTask.getToken());

        currentLocation.addOnSuccessListener(location -> {
            if (location != null) {
                MapHelper.enqueueRouteBuilder(context, location.getLatitude(),
                        location.getLongitude(), latitude, longitude);
            } else {
                callback.setLocationPending(false);
            }
        });
        // Pending is cleared on cancel, failure or a null location; a route request leaves that to
        // the route builder's side.
        currentLocation.addOnCanceledListener(() -> {
            callback.setLocationPending(false);
        });
        currentLocation.addOnFailureListener(e -> {
            callback.setLocationPending(false);
        });
        return currentLocation;
    }

    public static Task<Location> fetchCurrentLocation(LocationCallback callback, Context context,
                                                      FusedLocationProviderClient client, CancellationTokenSource cancelableTask) {
        // Returning null here leaves the fetching flag untouched, since it is only raised after
        // the permission check passes.
        if (!hasFineLocationPermission(context)) {
            return null;
        }
        // Raised before the request starts; success, cancel and failure each lower it, so the flag
        // stays true for exactly the life of the task.
        callback.setFetchingLocation(true);
        Task<Location> currentLocation = client.getCurrentLocation(new CurrentLocationRequest.Builder()
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setDurationMillis(30000L)
                .setGranularity(2)
                .setMaxUpdateAgeMillis(0L)
                .build(), cancelableTask.getToken());

        currentLocation.addOnSuccessListener(location -> {
            if (location != null) {
                // A null location, or no trip from getLastEvent(true), skips the save and
                // onLocationSaved but still lowers the fetching flag below.
                ParkingDatabase database = new ParkingDatabase(context);
                Trip trip = database.getLastEvent(true);
                if (trip != null) {
                    trip.setLatitude(location.getLatitude());
                    trip.setLongitude(location.getLongitude());
                    // The trip's id is its database key, and the same value becomes the
                    // record id for address lookup.
                    database.updateTrip(trip.getId(), trip);
                    // Fires after the database update and before the address job is queued, so the
                    // screen can show the new coordinates before any address exists.
                    callback.onLocationSaved();
                    enqueueAddressResolution(context, trip.getId(),
                            location.getLatitude(), location.getLongitude());
                }
            }
            // Runs on every success, including the null-location and missing-trip cases above.
            callback.setFetchingLocation(false);
        });
        currentLocation.addOnCanceledListener(() -> {
            callback.setFetchingLocation(false);
        });
        currentLocation.addOnFailureListener(e -> {
            callback.setFetchingLocation(false);
        });
        return currentLocation;
    }

    public static void showLocationRequiredDialog(LocationCallback callback, Activity activity) {
        // Not cancelable and its only button finishes the activity, so the user cannot dismiss it
        // and carry on without location.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(activity.getString(StringIds.permissionDialogTitle))
                .setMessage(activity.getString(StringIds.locationRequiredMessage))
                .setPositiveButton(StringIds.exitButton, (dialog, which) -> {
                    activity.finish();
                })
                .setCancelable(false)
                .setIcon(DrawableIds.permissionDialogIcon)
                .show();
    }

    public static void showActivityRecognitionDialog(Activity activity) {
        // Returns at once when the feature is already on; after a refusal the stored flag is
        // false, so the next call shows the dialog again.
        if (AppUtils.isActivityRecognitionOn(activity)) {
            return;
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(activity.getString(StringIds.activityRecognitionTitle))
                .setMessage(activity.getString(StringIds.activityRecognitionMessage))
                .setIcon(DrawableIds.activityRecognitionIcon)
                .setPositiveButton(activity.getString(StringIds.activityRecognitionEnableButton), (dialog, which) -> {
                    // With permission granted the flag is stored and tracking starts, then
                    // notifications are either requested with code 37 or, when already allowed,
                    // switched on. Without permission only the permission prompt runs and the
                    // stored flag is left unchanged.
                    if (ActivityRecognitionHelper.hasActivityRecognitionPermission(activity)) {
                        AppUtils.setActivityRecognitionOn(activity, true);
                        ActivityRecognitionHelper.startActivityRecognition(activity);
                        if (!AppUtils.hasNotificationPermission(activity)) {
                            AppUtils.requestNotificationPermission(activity, logTag, 37);
                        } else {
                            AppUtils.setActivityRecognitionNotificationOn(activity, true);
                        }
                    } else {
                        ActivityRecognitionHelper.requestActivityRecognitionPermission(activity);
                    }
                })
                .setNegativeButton(activity.getString(StringIds.activityRecognitionDisableButton), (dialog, which) -> {
                    AppUtils.setActivityRecognitionOn(activity, false);
                })
                .show();
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        // Below Android 10 background access comes with foreground access, so this reports true
        // without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Context context) {
        // Unlike the other checks there is no version gate: fine location is checked on every
        // Android version.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static LocationRequest createLocationRequest() {
        // An interval of 0 with zero minimum interval and zero batching delay asks for updates as
        // fast as the provider can give them at high accuracy.
        return new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0)
                .setMinUpdateIntervalMillis(0)
                .setMaxUpdateDelayMillis(0)
                .build();
    }

    /**
     * The job waits for a network connection. Because every call uses one unique work name with
     * APPEND_OR_REPLACE, a new request runs after any queued one; for example, two fixes saved in
     * quick succession resolve their addresses one after the other, and a chain whose earlier work
     * failed or was canceled is replaced instead of blocking.
     */
    public static void enqueueAddressResolution(Context context, long newDatabaseRecordId,
                                                double latitude, double longitude) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The worker receives these values as input data under exactly these keys, with the record
        // id pointing at the trip row to fill in.
        Data input = new Data.Builder()
                .putLong("com.car.android.parking.locator.DATABASE_RECORD_ID", newDatabaseRecordId)
                .putDouble("com.car.android.parking.locator.ADDRESS_LATITUDE", latitude)
                .putDouble("com.car.android.parking.locator.ADDRESS_LONGITUDE", longitude)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AddressResolutionWorker.class)
                .setConstraints(constraints)
                .setInputData(input)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.car.android.parking.locator.ADDRESS_RESOLUTION_JOB",
                        ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
    }

    public static void enqueueGpsPosition(Context context, long newDatabaseRecordId) {
        // No constraints are set, so unlike address resolution this job can run without a network.
        Constraints constraints = new Constraints.Builder()
                .build();
        Data input = new Data.Builder()
                .putLong("com.car.android.parking.locator.DATABASE_RECORD_ID", newDatabaseRecordId)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(GetGPSPositionWorker.class)
                .setConstraints(constraints)
                .setInputData(input)
                .build();
        // Uses its own unique name, so GPS jobs queue behind each other but independently of
        // address jobs.
        WorkManager.getInstance(context)
                .enqueueUniqueWork("com.car.android.parking.locator.GET_GPS_POSITION_JOB_NAME",
                        ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
    }

    public static void showPermissionDeniedDialog(Activity activity, boolean showFollowUp) {
        // Not cancelable, so the OK button is the only exit; it opens the activity-recognition
        // dialog only when showFollowUp is true.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(activity.getString(StringIds.permissionDialogTitle))
                .setMessage(activity.getString(StringIds.backgroundLocationDeniedMessage))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (showFollowUp) {
                        showActivityRecognitionDialog(activity);
                    }
                })
                .setIcon(DrawableIds.permissionDialogIcon)
                .setCancelable(false)
                .show();
    }
}
