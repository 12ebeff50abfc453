/*
 * Drives the parking screen. It loads the latest start and stop events from ParkingDatabase, shows
 * them in a bottom sheet, and puts either a SupportMapFragment or a RadarFragment in the same
 * container, with the stored map type choosing which. Buttons, marker callbacks and child activity
 * results change currentParking or stopEvent, write the Trip back through ParkingDatabase, then
 * call showParkingDetails or refreshParking to redraw. Location and route fetches run as Play
 * Services tasks, each kept with its CancellationTokenSource so a new request or onDestroy can
 * cancel it. Two Timers, started in onResume and cancelled in onPause, post to main-looper
 * Handlers that update the elapsed time each second and recompute and store the cost each minute.
 */
package com.car.android.parking.locator.activities;

import app.location.ActivityRecognitionHelper;
import app.location.ActivityRecognitionTag;
import app.location.LocationCallback;
import app.location.LocationHelper;
import app.location.MapController;
import app.location.MapHelper;
import app.location.NativeAdCallback;
import app.location.NativeAdLoader;
import app.location.PhotoStorage;
import app.location.PhotoStorageHost;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.NotificationHelper;
import app.notify.RawIds;
import app.notify.StringIds;
import app.notify.ViewIds;

import data.AppRepository;

import model.RatePlan;
import model.Trip;

import database.ParkingDatabase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import ui.fragments.RadarFragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import receivers.ParkingEventReceiver;
import receivers.RouteBuiltReceiver;
import receivers.ThemeChangeReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity that shows the map or radar view and the bottom sheet for the current parking
 * event.
 * <p>
 * A map type of 10 stands for the radar view; any other value shows the map fragment.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMarkerDragListener, ActivityRecognitionTag, LocationCallback, MapController,
        PhotoStorageHost, NativeAdCallback {

    /**
     * Used as the log tag in this activity. The storage permission branch logs under
     * PhotoStorageHost.logTag instead.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    // Replace with your Maps API key.
    public static String MAPS_API_KEY = "YOUR_MAPS_API_KEY";

    // Replace with your production AdMob ad unit ID.
    public static String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Obtained from AppRepository.getInstance in onCreate and added as an observer of this
     * activity's lifecycle.
     */
    private AppRepository appRepository;

    // The saveFab button starts or cancels the route to the parking location.
    private FloatingActionButton saveFab;

    // The startButton starts a manual parking event.
    private Button startButton;

    // The cancelButton cancels or restarts the current location request.
    private Button cancelButton;

    // The ratesButton opens the parking rate selection activity.
    private Button ratesButton;

    // The stopParkingButton stops parking.
    private Button stopParkingButton;

    // The cameraButton requests a photo for the parking event.
    private Button cameraButton;

    // The galleryButton requests a photo for the parking event.
    private Button galleryButton;

    // The mapModeButton switches to the map display.
    private MaterialButton mapModeButton;

    // The radarModeButton switches to the radar display.
    private MaterialButton radarModeButton;

    // Keep a reference to the current displayed parking event.
    private Trip currentParking = null;

    // Keep a reference to the current displayed stop parking event.
    private Trip stopEvent = null;

    // Keeps track of whether a route request is in progress.
    private boolean loading = false;

    // Keeps track of whether to center the map once it's ready.
    private boolean pendingMapCenter = false;

    // Keeps track of the Uri for the picture to save.
    private Uri pendingUri;

    // Keeps track of the file for the picture to save.
    private File pendingFile;

    // The map maintained by this activity.
    private GoogleMap googleMap;

    /**
     * Built once in onCreate and handed to checkLocationSettings. The one-off fetches use
     * locationClient instead.
     */
    private LocationRequest locationRequest;
    /**
     * Created in onCreate and passed to every location fetch, to the route fetch and to
     * refreshMap.
     */
    private FusedLocationProviderClient locationClient;

    // Holds the parking marker object.
    private Marker parkingMarker;

    /**
     * The route overlay on the map. It is cleared together with lastRoute in clearRoute and
     * replaced by showRoute or setRoute.
     */
    private Polyline mapOverlay;

    // The route shown on the map.
    private String lastRoute;

    // FAB for history action.
    private FloatingActionButton historyFab;

    // A launcher for the child activity results.
    private ActivityResultLauncher<Intent> activityLauncher;

    // Receivers for the parking events, route and theme notifications
    private ParkingEventReceiver parkingReceiver;
    /**
     * The theme and route receivers, like the parking one, are registered with
     * LocalBroadcastManager in onCreate under one action string each and unregistered in
     * onDestroy.
     */
    private ThemeChangeReceiver themeReceiver;
    private RouteBuiltReceiver routeReceiver;

    // Bottom sheet.
    FrameLayout bottomSheet;

    // Bottom sheet views (center).
    private ConstraintLayout progressLayout;
    /**
     * Shown only while a route request is loading and the map fragment is in the container,
     * through setLocationPending; showMapFragment and showRadarFragment both hide it.
     */
    private CircularProgressIndicator progressIndicator;
    /**
     * Rewritten each second by elapsedHandler and hidden while there is no parking event.
     */
    private TextView elapsedText;
    /**
     * Holds the formatted start time, or not_available when there is no parking event.
     */
    private TextView startTimeText;


    // Bottom Sheet Views (left)
    private TextView costText;
    /**
     * Set only in showParkingDetails, to the plan name or to not_available.
     */
    private TextView rateText;

    // Bottom Sheet address view (top)
    private TextView addressText;

    // Bottom Sheet photo and photo controls.
    private MaterialCardView photoCard;
    /**
     * A tap opens ImageViewActivity for the current event's photo.
     */
    private ImageView photoView;
    private TextView addPhotoText;
    /**
     * Its text is saved to the current event when it loses focus, not on each keystroke.
     */
    private TextView noteInput;
    private TextInputLayout noteLayout;
    /**
     * focusNoteField requests focus here, so focus leaves noteInput and onNoteFocusChanged can
     * save the note.
     */
    private ConstraintLayout noteContainer;
    private ConstraintLayout adLayout;
    /**
     * Passed with adLayout to showBannerAd, which hands both to NativeAdLoader.loadAd.
     */
    private NativeAdView nativeAdView;

    // Tasks that drive location and route requests.
    private CancellationTokenSource locationTask;
    /**
     * Token for the route fetch started by onSaveClick; cancelRouteTask and onDestroy cancel it.
     */
    private CancellationTokenSource routeTask;

    // Tasks that finish with the requested location.
    private Task<Location> locationResult;
    private Task<Location> routeResult;

    // Bottom sheet timers.
    private Handler elapsedHandler;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startTimers creates a new one on
     * each resume.
     */
    private Timer elapsedTimer;

    private Handler costHandler;
    /**
     * Same life cycle as elapsedTimer, but with a one-minute period.
     */
    private Timer costTimer;

    // Other map controls.
    private ConstraintLayout mapContainer;
    /**
     * Visible only in map mode; showRadarFragment hides it.
     */
    private FloatingActionButton mapTypeFab;
    /**
     * Visible only in radar mode, where its icon reflects the radar sound preference.
     */
    private FloatingActionButton radarToggleFab;
    /**
     * The locate and zoom buttons are hidden by showMapFragment and made visible in onMapReady,
     * once there is a map to act on.
     */
    private FloatingActionButton locateFab;
    private FloatingActionButton zoomInFab;
    private FloatingActionButton zoomOutFab;
    /**
     * Opens PreferencesActivity through activityLauncher.
     */
    private FloatingActionButton preferencesFab;

    /**
     * Determine whether the location task is currently running.
     *
     * @return true, if a location task is running, false otherwise.
     */
    private boolean isLocationTaskPending() {
        // No fetch has been started yet, so nothing is pending.
        if (locationResult == null) {
            return false;
        }
        // A task that has finished or been cancelled counts as idle, so only a fetch still running
        // returns true.
        return !locationResult.isComplete() && !locationResult.isCanceled();
    }

    /**
     * Callback from MobileAds.initialize. It loads an ad only when ads are enabled and a parking
     * event exists, the same rule the collapsed bottom sheet uses.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.i(TAG, "AdMob initialized successfully");
        if (AppUtils.isShowAds(this) && currentParking != null) {
            showBannerAd(this, adLayout, nativeAdView);
        }
    }

    /**
     * Shared result callback for every activity started through activityLauncher. It tells them
     * apart by the returned Intent's action and ignores any result other than RESULT_OK.
     */
    private void handleSelectorResult(ParkingDatabase parkingDatabase, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data.getAction().equals("com.car.android.parking.locator.SELECT_MAP_TYPE_ACTION")) {
                // Any type other than 10 shows the map, including the default 1 used when the
                // extra is missing.
                if (data.getIntExtra("com.car.android.parking.locator.SELECT_MAP_TYPE_RESULT", 1) != 10) {
                    showMapFragment(this, this, "com.car.android.parking.locator.MAP_FRAGMENT");
                } else {
                    showRadarFragment(this);
                }
            } else if (data.getAction().equals("com.car.android.parking.locator.UPDATE_UI_ACTION")) {
                // The update action reloads the events in both modes; in radar mode the radar
                // fragment also refreshes its orientation first.
                if (AppUtils.getMapType(this) == 10) {
                    RadarFragment radarFragment = (RadarFragment) getSupportFragmentManager()
                            .findFragmentByTag("com.car.android.parking.locator.RADAR_FRAGMENT");
                    if (radarFragment != null) {
                        radarFragment.updateOrientation();
                    }
                }
                refreshParking();
            } else if (data.getAction().equals("com.car.android.parking.locator.PARKING_RATE_SELECTED_ACTION")
                    && currentParking != null) {
                // This branch only runs with a current parking event. A null plan resets the rate
                // id to -1, the "no rate" value checked in showParkingDetails and onRatesClick.
                RatePlan ratePlan = data.getParcelableExtra(
                        "com.car.android.parking.locator.PARKING_RATE_SELECTED_RESULT");
                if (ratePlan == null) {
                    currentParking.setPlanId(-1L);
                } else {
                    currentParking.setPlanId(ratePlan.getPlanId());
                }
                // The chosen plan is stored at once, then the sheet is redrawn without moving the
                // camera.
                parkingDatabase.updateTrip(currentParking.getId(), currentParking);
                showParkingDetails(false);
            }
        }
    }

    /**
     * The result of HistoryActivity comes back through handleSelectorResult.
     */
    private void onHistoryClick(View view) {
        Intent intent = new Intent(this, HistoryActivity.class);
        activityLauncher.launch(intent);
    }

    /**
     * The camera and gallery buttons both call dispatchTakePictureIntent; the picture result comes
     * back in onActivityResult.
     */
    private void onCameraClick(View view) {
        dispatchTakePictureIntent(this);
    }

    private void onGalleryClick(View view) {
        dispatchTakePictureIntent(this);
    }

    /**
     * Does nothing without a current parking event; the image URL is built from the stored photo
     * name.
     */
    private void onPhotoClick(View view) {
        if (currentParking != null) {
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("com.car.android.parking.locator.IMAGE_URL",
                    PhotoStorage.toFileUriString(this, currentParking.getPhotoName()));
            startActivity(intent);
        }
    }

    /**
     * Inserts a manual stop only while parking is still running. The new stop is no older than
     * currentParking, so isParkingStopped turns true and updateParkButton disables the button, and
     * repeated taps add a single stop.
     */
    private void onStopParkingClick(ParkingDatabase parkingDatabase, View view) {
        if (!isParkingStopped(currentParking, stopEvent)) {
            long currentTimeMillis = System.currentTimeMillis();
            double latitude;
            // This chained assignment sets both coordinates to Trip.noCoordinate, because a
            // manual stop has no location.
            double longitude = latitude = Trip.noCoordinate;
            // An id of -1, a rate id of -1 and a cost of -1.0 mean no database id yet, no rate and
            // no cost. The last two are the "none" values that showParkingDetails checks.
            Trip stop = new Trip(-1L, currentTimeMillis, "stop_parking_manual", latitude, longitude, "", "", -1L,
                    -1.0, "");
            parkingDatabase.insertEvent(stop);
            // Keeping the stop in memory makes the elapsed and cost timers measure up to its time
            // from their next tick.
            stopEvent = stop;
            updateParkButton();
        }
    }

    /**
     * Cancels the running location request or starts a new one.
     *
     * @param view The cancelButton View.
     */
    private void onCancelClick(View view) {
        // While a fetch runs, the button cancels it (setFetchingLocation labels it Cancel);
        // otherwise it starts a new fetch.
        if (isLocationTaskPending()) {
            if (this.locationTask != null) {
                this.locationTask.cancel();
            }
        } else {
            // Pending route work is cancelled before the new fetch starts.
            cancelRouteTask();
            this.locationTask = new CancellationTokenSource();
            locationResult = startLocationTask(this, this.locationClient,
                    this.locationTask);
        }
    }

    /**
     * The OK button only closes the dialog; the same holds for the other empty dialog callbacks.
     */
    private static void onRatesLockedDismissed(DialogInterface dialog, int which) {
    }

    /**
     * Rate plans are locked while ads are shown: the dialog explains this and the method returns
     * without launching the list.
     */
    private void onRatesClick(View view) {
        if (AppUtils.isShowAds(this)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(StringIds.premium_feature_title))
                    .setMessage(getString(StringIds.premium_rates_message))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onRatesLockedDismissed(dialog, which))
                    .setIcon(DrawableIds.ic_error)
                    .show();
            return;
        }
        Intent intent = new Intent(this, ParkingRatesListActivity.class);
        // The current plan id is passed only when one is set; -1 means no plan.
        if (currentParking != null && currentParking.getPlanId() != -1L) {
            intent.putExtra("com.car.android.parking.locator.PARKING_RATE_DB_ID", currentParking.getPlanId());
        }
        activityLauncher.launch(intent);
    }

    /**
     * Records a manual start with no coordinates and makes it currentParking. It then resets the
     * screen for it: the old marker and route are removed (map) or the radar is retargeted, the
     * sheet opens half-way and a location fetch starts.
     */
    private void onStartParkingClick(ParkingDatabase parkingDatabase, View view) {
        long currentTimeMillis = System.currentTimeMillis();
        double latitude;
        // Both coordinates are set to Trip.noCoordinate, as in onStopParkingClick.
        double longitude = latitude = Trip.noCoordinate;
        Trip start = new Trip(-1L, currentTimeMillis, "start_parking_manual", latitude, longitude, "", "", -1L,
                -1.0, "");
        parkingDatabase.insertEvent(start);
        // The new start is newer than any earlier stop, so isParkingStopped returns false and
        // updateParkButton enables the stop button again.
        currentParking = start;
        updateParkButton();
        // A route built for the previous event no longer applies, so any route work is cancelled.
        cancelRouteTask();
        cameraButton.setEnabled(true);
        ratesButton.setEnabled(true);
        // The ad placeholder is hidden while the sheet is open; the collapsed-state callback asks
        // for an ad again.
        adLayout.setVisibility(View.GONE);
        if (AppUtils.getMapType(this) == 10) {
            RadarFragment radarFragment = (RadarFragment) getSupportFragmentManager()
                    .findFragmentByTag("com.car.android.parking.locator.RADAR_FRAGMENT");
            if (radarFragment != null) {
                radarFragment.setTargetAndRefresh(start);
            }
        } else {
            // The old marker is removed and the field cleared, so the next addParkingMarker call
            // receives null.
            Marker marker = parkingMarker;
            if (marker != null) {
                marker.remove();
                parkingMarker = null;
            }
            clearRoute();
        }
        expandBottomSheet();
        // The fetch is kept in locationResult, which isLocationTaskPending checks to decide the
        // cancel button label.
        locationTask = new CancellationTokenSource();
        locationResult = startLocationTask(this, locationClient, locationTask);

        // On the first manual start, offer the radar view after a short delay.
        if (AppUtils.isFirstRunWelcome(this)) {
            // The flag is cleared before scheduling, so later manual starts skip this branch.
            AppUtils.setFirstRunWelcome(this, false);
            Handler promptHandler = new TimeoutPromptHandler(this, Looper.getMainLooper());
            // Timer runs its task on a background thread, so after 2000 ms PromptDelayTask only
            // posts message 1. TimeoutPromptHandler, bound to the main looper, then shows the
            // dialog on the UI thread.
            new Timer().schedule(new PromptDelayTask(this, promptHandler), 2000L);
        }
    }

    private static void onSaveLockedDismissed(DialogInterface dialog, int which) {
    }

    /**
     * The result of PreferencesActivity comes back through handleSelectorResult.
     */
    private void onPreferencesClick(View view) {
        Intent intent = new Intent(this, PreferencesActivity.class);
        activityLauncher.launch(intent);
    }

    private static void onNoLocationDismissed(DialogInterface dialog, int which) {
    }

    /**
     * The save FAB toggles the route. While loading, a tap cancels it; with a map and a located
     * parking event, it starts the route fetch; without a location, it explains why nothing can be
     * done. In radar mode googleMap is null, so nothing happens.
     */
    private void onSaveClick(View view) {
        if (AppUtils.isShowAds(this)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(StringIds.premium_feature_title))
                    .setMessage(getString(StringIds.premium_save_message))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onSaveLockedDismissed(dialog, which))
                    .setIcon(DrawableIds.ic_error)
                    .show();
            return;
        }
        if (isLoading()) {
            cancelRouteTask();
        } else if (googleMap != null) {
            if (currentParking != null && currentParking.hasLocation()) {
                // Loading is marked before the request, so the FAB switches to its cancel icon and
                // a second tap reaches cancelRouteTask.
                setLocationPending(true);
                routeTask = new CancellationTokenSource();
                routeResult = startRouteLocationTask(this, locationClient, currentParking.getLatitude(),
                        currentParking.getLongitude(), routeTask);
            } else {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getString(StringIds.no_location_title))
                        .setMessage(getString(StringIds.no_location_message))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> onNoLocationDismissed(dialog, which))
                        .setIcon(DrawableIds.ic_error)
                        .show();
            }
        }
    }

    /**
     * Saves only on focus loss, writing the whole Trip back through updateTrip; without a current
     * event the text is dropped.
     */
    private void onNoteFocusChanged(ParkingDatabase parkingDatabase, View view, boolean isFocused) {
        if (!isFocused) {
            // The listener is attached to noteInput, so the view here is that field.
            String note = ((TextInputEditText) view).getText().toString();
            if (currentParking != null) {
                currentParking.setNote(note);
                parkingDatabase.updateTrip(currentParking.getId(), currentParking);
            }
        }
    }

    /**
     * Forwards the tap to the view returned by findLocateButton, if there is one, instead of
     * moving the camera itself.
     */
    private void onLocateClick(View view) {
        View locateButton = findLocateButton(this);
        if (locateButton != null) {
            locateButton.callOnClick();
        }
    }

    /**
     * Does nothing until onMapReady has stored the map, and again after radar mode clears it.
     */
    private void onZoomInClick(View view) {
        GoogleMap map = googleMap;
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.zoomIn());
        }
    }

    private void onZoomOutClick(View view) {
        GoogleMap map = googleMap;
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }

    /**
     * The chosen type comes back in the SELECT_MAP_TYPE branch of handleSelectorResult.
     */
    private void onMapTypeClick(View view) {
        Intent intent = new Intent(this, SelectMapTypeActivity.class);
        activityLauncher.launch(intent);
    }

    /**
     * Flips the radar sound preference and the FAB icon together. The beep timer is started or
     * stopped only when the radar fragment is found by its tag.
     */
    private void onRadarToggleClick(View view) {
        RadarFragment radarFragment = (RadarFragment) getSupportFragmentManager()
                .findFragmentByTag("com.car.android.parking.locator.RADAR_FRAGMENT");
        if (AppUtils.isRadarSoundOn(this)) {
            radarToggleFab.setImageResource(DrawableIds.ic_radar_inactive);
            AppUtils.setRadarSoundOn(this, false);
            if (radarFragment != null) {
                radarFragment.stopBeepTimer();
            }
        } else {
            radarToggleFab.setImageResource(DrawableIds.ic_radar_active);
            AppUtils.setRadarSoundOn(this, true);
            if (radarFragment != null) {
                radarFragment.startBeepTimer();
            }
        }
    }

    /**
     * Replaces the radar value 10 with the type from getMapNormalOrSatType, then builds a new map
     * fragment.
     */
    private void onMapModeClick(View view) {
        AppUtils.setMapType(this, AppUtils.getMapNormalOrSatType(this));
        showMapFragment(this, this, "com.car.android.parking.locator.MAP_FRAGMENT");
    }

    private void onRadarModeClick(View view) {
        AppUtils.setMapType(this, 10);
        showRadarFragment(this);
    }

    /**
     * Both activity recognition denial dialogs switch recognition off when dismissed.
     */
    private void onActivityRecognitionDenied(DialogInterface dialog, int which) {
        AppUtils.setActivityRecognitionOn(this, false);
    }

    private void onLocationSettingsDenied(DialogInterface dialog, int which) {
        AppUtils.setActivityRecognitionOn(this, false);
    }

    private static void onNotificationDenied(DialogInterface dialog, int which) {
    }

    private static void onStorageDenied(DialogInterface dialog, int which) {
    }

    /**
     * Confirming the dialog shown from onResume opens the sheet and starts a new location fetch
     * for the automatic parking event.
     */
    private void onRestartTimerConfirmed(DialogInterface dialog, int which) {
        expandBottomSheet();
        locationTask = new CancellationTokenSource();
        locationResult = startLocationTask(this, locationClient, locationTask);
    }

    private static void onRestartTimerCancelled(DialogInterface dialog, int id) {
    }

    /**
     * Replaces whatever is in fragmentContainer. commit only schedules the transaction, so the new
     * fragment can't be found by tag until it has run.
     */
    public static void replaceFragment(AppCompatActivity activity, Fragment fragment, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, fragment, tag);
        transaction.commit();
    }

    /**
     * Only the marker whose title equals parking_marker_title opens the sheet; a marker with a
     * null title is ignored.
     */
    private void handleMarkerInfoClick(Marker marker) {
        if (marker.getTitle() != null && marker.getTitle().equals(getString(StringIds.parking_marker_title))) {
            expandBottomSheet();
        }
    }

    /**
     * Enabled only while there is a parking event newer than the last stop.
     */
    private void updateParkButton() {
        stopParkingButton.setEnabled(!isParkingStopped(currentParking, stopEvent));
    }

    /**
     * Both Handlers use the main looper because TimerTask.run executes on the Timer's own thread
     * and views may only be changed on the UI thread; each tick only posts message 1.
     */
    private void startTimers(final Context context) {
        // Updates the elapsed parking time every second.
        elapsedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (currentParking != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Once stopped, the end time is the stop time, so the display freezes. For
                    // example, a start at 10:00 and a stop at 10:45 give 2,700,000 ms, shown as 45
                    // minutes however late the screen is opened.
                    long endTime = isParkingStopped(currentParking, stopEvent) ? stopEvent.getTime()
                            : currentTimeMillis;
                    elapsedText.setText(AppUtils.formatDuration(endTime - currentParking.getTime()));
                    elapsedText.setVisibility(View.VISIBLE);
                } else {
                    elapsedText.setVisibility(View.GONE);
                }
            }
        };
        elapsedTimer = new Timer();
        // No initial delay and a 1000 ms period, so the first update arrives right after onResume.
        elapsedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedHandler.obtainMessage(1).sendToTarget();
            }
        }, 0L, 1000L);

        // Updates and stores the parking cost every minute.
        costHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (currentParking != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // As with the elapsed time, the cost stops growing at the stop time.
                    if (isParkingStopped(currentParking, stopEvent)) {
                        currentTimeMillis = stopEvent.getTime();
                    }
                    // Without a plan the cost becomes -1.0, the value showParkingDetails treats as
                    // no cost.
                    RatePlan ratePlan = currentParking.findPlan(context);
                    double cost;
                    if (ratePlan != null) {
                        // calculateCost receives the parked duration in milliseconds; a start at T
                        // and a current time of T + 3,600,000 pass one hour.
                        cost = ratePlan.calculateCost(currentTimeMillis - currentParking.getTime());
                        costText.setText(AppUtils.formatPrice(cost, context, true));
                        costText.setVisibility(View.VISIBLE);
                    } else {
                        costText.setVisibility(View.GONE);
                        cost = -1.0;
                    }
                    // The cost, including -1.0 when there is no plan, is written back on every
                    // tick, so the stored Trip follows the shown value.
                    currentParking.setCost(cost);
                    // A new ParkingDatabase is created on each tick from the captured context.
                    new ParkingDatabase(context).updateTrip(currentParking.getId(), currentParking);
                } else {
                    costText.setVisibility(View.GONE);
                }
            }
        };
        costTimer = new Timer();
        // 60000 ms period: the cost is recomputed once a minute, with a first run at once.
        costTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                costHandler.obtainMessage(1).sendToTarget();
            }
        }, 0L, 60000L);
    }

    /**
     * Cancels the in-process route task and also the route builder job queued in WorkManager under
     * its unique name.
     */
    private void cancelRouteTask() {
        // routeTask stays null until the first route request.
        if (this.routeTask != null) {
            this.routeTask.cancel();
        }
        WorkManager.getInstance(this).cancelUniqueWork("com.car.android.parking.locator.ROUTE_BUILDER_JOB");
    }

    /**
     * Skipped in radar mode. Otherwise the current map, marker, route string, overlay and parking
     * event go to refreshMap, together with the two flags unchanged.
     */
    private void updateMap(boolean updateLocation, boolean moveCamera) {
        if (AppUtils.getMapType(this) != 10) {
            refreshMap(this, googleMap, locationClient, parkingMarker, lastRoute, mapOverlay, currentParking,
                    updateLocation, moveCamera);
        }
    }

    /**
     * Opens the sheet to the half-expanded stop, set to 0.6 of the height in onCreate.
     */
    private void expandBottomSheet() {
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Sets up the main activity UI, restores the saved state, registers the click listeners and
     * broadcast receivers and shows the map or radar view.
     *
     * @param state Contains the current state of the activity, if it exists
     */
    @Override
    protected void onCreate(Bundle state) {

        // The theme is applied before the views are inflated, as on every other screen.
        AppUtils.applyTheme(this, false);

        // Clear the content shown flag.
        AppUtils.setContentShown(this, false);

        super.onCreate(state);

        setContentView(LayoutIds.activity_main);

        // Set up action buttons for the view.
        this.startButton = findViewById(ViewIds.buttonStart);
        this.saveFab = findViewById(ViewIds.fabSave);
        this.progressIndicator = findViewById(ViewIds.progress_img);
        this.cancelButton = findViewById(ViewIds.buttonCancel);
        this.ratesButton = findViewById(ViewIds.buttonRates);
        this.stopParkingButton = findViewById(ViewIds.buttonStopParking);
        this.cameraButton = findViewById(ViewIds.buttonCamera);
        this.galleryButton = findViewById(ViewIds.buttonGallery);

        // Set up required objects for the location requests.
        this.locationRequest = LocationHelper.createLocationRequest();
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Initialize the bottom sheet.
        bottomSheet = findViewById(ViewIds.bottomSheet);

        // Center Views
        progressLayout = findViewById(ViewIds.progressLayout);
        addressText = findViewById(ViewIds.addressText);
        elapsedText = findViewById(ViewIds.elapsedText);
        startTimeText = findViewById(ViewIds.startTimeText);

        // Left Views
        rateText = findViewById(ViewIds.rateText);
        costText = findViewById(ViewIds.costText);

        // Bottom Sheet photo and photo controls.
        photoView = findViewById(ViewIds.photoView);
        photoCard = findViewById(ViewIds.photoCard);
        addPhotoText = findViewById(ViewIds.addPhotoText);
        noteInput = findViewById(ViewIds.noteInput);
        noteLayout = findViewById(ViewIds.noteInputLayout);
        noteContainer = findViewById(ViewIds.noteLayout);

        // Map views and FAB buttons.
        mapTypeFab = findViewById(ViewIds.fabMapType);
        radarToggleFab = findViewById(ViewIds.fabRadarToggle);
        locateFab = findViewById(ViewIds.fabLocate);
        zoomInFab = findViewById(ViewIds.fabZoomIn);
        zoomOutFab = findViewById(ViewIds.fabZoomOut);
        preferencesFab = findViewById(ViewIds.fabSettings);

        historyFab = findViewById(ViewIds.fabHistory);

        mapContainer = findViewById(ViewIds.mapContainer);
        radarModeButton = findViewById(ViewIds.buttonRadarMode);
        mapModeButton = findViewById(ViewIds.buttonMapMode);

        adLayout = findViewById(ViewIds.adPlaceholder);
        nativeAdView = findViewById(ViewIds.adPlaceholderNative);

        // This one database helper is captured by the listeners and the result callback below for
        // the life of the activity.
        final ParkingDatabase parkingDatabase = new ParkingDatabase(this);

        // Disable the buttons if the user isn't parked.
        this.currentParking = parkingDatabase.getLastEvent(true);
        // getLastEvent(true) and getLastEvent(false) give the latest start and stop; whether
        // parking is running depends on comparing their times in isParkingStopped.
        this.stopEvent = parkingDatabase.getLastEvent(false);
        updateParkButton();
        // These buttons stay disabled until a parking event exists; showParkingDetails later keeps
        // them in step with currentParking.
        this.cancelButton.setEnabled(this.currentParking != null);
        this.cameraButton.setEnabled(this.currentParking != null);
        this.ratesButton.setEnabled(this.currentParking != null);

        // Initialize the shared repository
        appRepository = AppRepository.getInstance(getApplication());

        // Observe the activity lifecycle with the repository.
        getLifecycle().addObserver(appRepository);

        // Restore the saved state as appropriate.
        if (state != null) {
            // The pending Uri and file are restored, so a picture result that arrives after
            // recreation still has the targets it was started with.
            if (state.containsKey("com.car.android.parking.locator.LAST_URI_TO_SAVE")) {
                this.pendingUri = state.getParcelable("com.car.android.parking.locator.LAST_URI_TO_SAVE");
            }
            if (state.containsKey("com.car.android.parking.locator.LAST_FILE_TO_SAVE")) {
                this.pendingFile = new File(state.getString("com.car.android.parking.locator.LAST_FILE_TO_SAVE"));
            }
            if (state.containsKey("com.car.android.parking.locator.LAST_ROUTE_TO_SAVE")) {
                // The restored route string reaches refreshMap through updateMap.
                lastRoute = state.getString("com.car.android.parking.locator.LAST_ROUTE_TO_SAVE");
            }
        }

        // Marks the activity as started in the preferences before the launchers and listeners are
        // set up.
        AppUtils.setActivityStarted(this, true);

        // Initialize Admob.
        MobileAds.initialize(this, initializationStatus -> onAdsInitialized(initializationStatus));

        // Handle child activity results.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleSelectorResult(parkingDatabase, result));

        // Initialize the FAB buttons.
        preferencesFab.setOnClickListener(view -> onPreferencesClick(view));
        locateFab.setOnClickListener(view -> onLocateClick(view));
        zoomInFab.setOnClickListener(view -> onZoomInClick(view));
        zoomOutFab.setOnClickListener(view -> onZoomOutClick(view));
        mapTypeFab.setOnClickListener(view -> onMapTypeClick(view));
        radarToggleFab.setOnClickListener(view -> onRadarToggleClick(view));
        mapModeButton.setOnClickListener(view -> onMapModeClick(view));
        radarModeButton.setOnClickListener(view -> onRadarModeClick(view));

        // Create the button click listeners.
        historyFab.setOnClickListener(view -> onHistoryClick(view));
        cameraButton.setOnClickListener(view -> onCameraClick(view));
        galleryButton.setOnClickListener(view -> onGalleryClick(view));
        photoView.setOnClickListener(view -> onPhotoClick(view));
        // Listeners that write events use the parkingDatabase captured above.
        stopParkingButton.setOnClickListener(view -> onStopParkingClick(parkingDatabase, view));
        cancelButton.setOnClickListener(view -> onCancelClick(view));
        ratesButton.setOnClickListener(view -> onRatesClick(view));
        startButton.setOnClickListener(view -> onStartParkingClick(parkingDatabase, view));
        saveFab.setOnClickListener(view -> onSaveClick(view));
        // Saving on focus change pairs with focusNoteField, which the sheet callback calls on
        // every state change.
        noteInput.setOnFocusChangeListener((view, isFocused) -> onNoteFocusChanged(parkingDatabase, view, isFocused));

        // Bottom Sheet Behavior
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The half-expanded state is used only when fitToContents is false; with a ratio of 0.6
        // the sheet stops at 60% of its parent's height.
        bottomSheetBehavior.setFitToContents(false);
        bottomSheetBehavior.setHalfExpandedRatio(0.6f);

        // Refresh the bottom sheet content based on the current state of the bottom sheet.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Each state change hides the keyboard and moves focus to the note container, so
                // an edited note is saved through onNoteFocusChanged.
                AppUtils.hideKeyboard(MainActivity.this);
                focusNoteField();

                // Expanded (3) and half-expanded (6) states move the camera to the marker;
                // the collapsed state (4) shows the ad.
                boolean locationEnabled = false;
                // Other states, such as dragging or settling, leave locationEnabled false, so the
                // details are refreshed without moving the camera.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        if (AppUtils.isShowAds(MainActivity.this) && currentParking != null) {
                            showBannerAd(MainActivity.this, adLayout, nativeAdView);
                        }
                        locationEnabled = false;
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        locationEnabled = true;
                        break;
                }

                // Runs on every state change, so the sheet content is refreshed on each
                // transition.
                showParkingDetails(locationEnabled);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // The settings check is handed to LocationHelper, with this activity as host for its
        // callbacks.
        checkLocationSettings(this.locationRequest, this);

        // With no saved state and no network, a fresh start switches to radar and stores type 10,
        // so later getMapType checks treat the screen as radar; on recreation the map is shown
        // whatever the network state.
        if (AppUtils.getMapType(this) != 10) {
            if (state != null || isNetworkAvailable()) {
                showMapFragment(this, this, "com.car.android.parking.locator.MAP_FRAGMENT");
            } else {
                AppUtils.setMapType(this, 10);
                showRadarFragment(this);
            }
        } else {
            showRadarFragment(this);
        }

        // Register a receiver for parking event updates.
        this.parkingReceiver = new ParkingEventReceiver(this);
        // Parking event updates arrive as local broadcasts on this action.
        IntentFilter parkingFilter = new IntentFilter("com.car.android.parking.locator.UPDATE_PARKING_EVENTS_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.parkingReceiver, parkingFilter);

        // Register a receiver for built routes.
        this.routeReceiver = new RouteBuiltReceiver(this);
        IntentFilter routeFilter = new IntentFilter("com.car.android.parking.locator.BUILT_ROUTE_ON_MAP_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.routeReceiver, routeFilter);

        // Register a receiver for theme changes.
        this.themeReceiver = new ThemeChangeReceiver(this);
        IntentFilter themeFilter = new IntentFilter("com.car.android.parking.locator.THEME_CHANGED_RECREATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.themeReceiver, themeFilter);

        // Notification channels are set up on each creation.
        NotificationHelper.createChannels(this, false);

        // Recognition is switched off in the preferences when its permission is missing; otherwise
        // it is started on each creation.
        if (!ActivityRecognitionHelper.hasActivityRecognitionPermission(this)) {
            AppUtils.setActivityRecognitionOn(this, false);
        } else {
            ActivityRecognitionHelper.startActivityRecognition(this);
        }

        // Ensure the user has accepted the permission for posting notifications.
        if (!AppUtils.hasNotificationPermission(this)) {
            // Without notification permission, recognition notifications are switched off.
            AppUtils.setActivityRecognitionNotificationOn(this, false);
        }

        // Ask for background location on a fresh start that wasn't opened from a notification.
        final Intent launchIntent = getIntent();
        // Skipped on recreation from saved state, and when the activity was opened from a
        // notification with that flag set to true.
        if (state == null &&
                (launchIntent == null ||
                        !launchIntent.hasExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION") ||
                        !launchIntent.getBooleanExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION", false))) {
            if (AppUtils.isActivityRecognitionOn(this)) {
                // false asks without a reset; the permission result path passes true.
                if (!LocationHelper.hasBackgroundLocationPermission(this)) {
                    // false asks without the reset; the permission result path passes true.
                    requestBackgroundLocationPermission(this, false);
                }
            }
        }
    }

    @Override
    public void setLocationPending(boolean value) {
        // The flag is always stored, but the progress indicator and the saveFab icon change only
        // when a SupportMapFragment is in the container, so in radar mode only the flag changes.
        this.loading = value;
        Fragment frag = getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        if (frag instanceof SupportMapFragment) {
            if (value) {
                progressIndicator.setVisibility(View.VISIBLE);
                saveFab.setVisibility(View.VISIBLE);
                saveFab.setImageResource(DrawableIds.ic_cancel);
            } else {
                progressIndicator.setVisibility(View.GONE);
                saveFab.setVisibility(View.VISIBLE);
                saveFab.setImageResource(DrawableIds.ic_find_location);
            }
        }
    }

    /**
     * Handles the result of the location settings request and passes any other result to the
     * image handling.
     *
     * @param reqCode    The integer request code that was used to invoke the activity.
     * @param resultCode An integer result code returned by the child activity.
     * @param data       An Intent object containing the result data.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, final Intent data) {
        // Code 5 is handled here first, and the image handler below still receives the same
        // result.
        if (reqCode == 5) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i(TAG, "GPS Enabled by user");

                    // Without fine location permission, accepted settings lead on to the
                    // permission request; with it, the map is refreshed and centered.
                    if (!LocationHelper.hasFineLocationPermission(this)) {
                        onLocationSettingsSatisfied(this);
                    } else {
                        updateMap(false, true);
                    }
                    // showWelcomeIfNeeded starts WelcomeActivity only while the first-run flag is
                    // still set.
                    showWelcomeIfNeeded();
            }

            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    Log.e(TAG, "User rejected GPS request");
                    // A rejected settings request shows the location-required dialog through
                    // onLocationSettingsFailed.
                    onLocationSettingsFailed(this);

            }
        }
        // Every result goes to handleImageResult with the pending file and Uri, which also
        // receives reqCode and resultCode to tell its own requests apart.
        handleImageResult(this, pendingFile, pendingUri, reqCode, resultCode, data, this.currentParking);

        super.onActivityResult(reqCode, resultCode, data);

    }

    /**
     * Processing callback for the permission requests.
     *
     * @param reqCode  Request code.
     * @param perms    Array of requested permissions.
     * @param grantRes An array of permission request results for each requested permission.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] perms,
           @NonNull int[] grantRes) {
        Log.i(TAG, "onRequestPermissionResult");
        super.onRequestPermissionsResult(reqCode, perms, grantRes);

        // Each case returns, so no case runs more than one branch.
        switch (reqCode) {
            // An empty grant array means the request was dismissed. A denial shows the
            // location-required dialog; a grant rebuilds the map outside radar mode and asks for
            // background location with reset set to true.
            case 34: {

                // If the request is cancelled, the result arrays are empty.
                if (grantRes.length > 0) {
                    if (grantRes[0] != PackageManager.PERMISSION_GRANTED) {
                        onLocationSettingsFailed(this);
                        return;
                    }

                    // A new map fragment brings a new onMapReady call, which now finds the
                    // permission granted.
                    if (AppUtils.getMapType(this) != 10) {
                        showMapFragment(this, this, "com.car.android.parking.locator.MAP_FRAGMENT");
                    }

                    requestBackgroundLocationPermission(this, true);
                } else {
                    Log.i(TAG, "User interaction was cancelled.");
                }
                return;
            }
            // An empty result still reaches showActivityRecognitionDialog; only an explicit denial
            // shows the denied dialog instead.
            case 39: {
                if (grantRes.length <= 0) {
                    Log.i(TAG, "User interaction was cancelled.");
                } else if (grantRes[0] != PackageManager.PERMISSION_GRANTED) {
                    LocationHelper.showPermissionDeniedDialog(this, true);
                    return;
                }
                LocationHelper.showActivityRecognitionDialog(this);
                return;
            }
            // A grant switches recognition on and starts it, then asks for notification permission
            // with code 37 if it is missing, which the case for 37 handles.
            case 35: {

                // If the request is cancelled, the result arrays are empty.
                if (grantRes.length > 0) {
                    if (grantRes[0] == PackageManager.PERMISSION_GRANTED) {

                        AppUtils.setActivityRecognitionOn(this, true);
                        ActivityRecognitionHelper.startActivityRecognition(this);

                        // Ensure the user has accepted the permission for posting notifications.
                        if (!AppUtils.hasNotificationPermission(this)) {
                            AppUtils.requestNotificationPermission(this, TAG, 37);
                        } else {
                            AppUtils.setActivityRecognitionNotificationOn(this, true);
                        }

                    } else {

                        // The rationale check only chooses which of two dialogs to show; both
                        // switch recognition off when dismissed.
                        boolean shouldProvideRationale =
                                ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        Manifest.permission.ACTIVITY_RECOGNITION);

                        // Display an explanation if the user denied the request.
                        if (shouldProvideRationale) {
                            new MaterialAlertDialogBuilder(this)
                                    .setTitle(getString(StringIds.permission_title_activity_recognition))
                                    .setMessage(getString(StringIds.permission_rationale_activity_recognition))
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onActivityRecognitionDenied(dialog, which))
                                    .setIcon(DrawableIds.ic_error)
                                    .show();
                        } else {
                            new MaterialAlertDialogBuilder(this)
                                    .setTitle(getString(StringIds.permission_title))
                                    .setMessage(getString(StringIds.permission_rationale))
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onLocationSettingsDenied(dialog, which))
                                    .setIcon(DrawableIds.ic_error)
                                    .show();
                        }
                    }
                } else {
                    Log.i(TAG, "User interaction was cancelled.");
                }
                return;
            }

            // Both codes share one handler: a grant calls dispatchTakePictureIntent again, so the
            // photo flow carries on.
            case 45:
            case 46: {

                // If the request is cancelled, the result arrays are empty.
                if (grantRes.length <= 0) {
                    // This branch logs under the photo storage tag instead of TAG.
                    Log.i(PhotoStorageHost.logTag, "User interaction was cancelled.");
                    return;
                }
                if (grantRes[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(this);
                } else {
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(getString(StringIds.permission_title))
                            .setMessage(getString(StringIds.permission_storage_rationale))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> onStorageDenied(dialog, which))
                            .setIcon(DrawableIds.ic_error)
                            .show();
                }
                return;
            }

            // Stores the notification preference either way and explains a denial in a dialog that
            // can't be dismissed without OK.
            case 37: {

                if (grantRes.length > 0) {
                    if (grantRes[0] == PackageManager.PERMISSION_GRANTED) {
                        AppUtils.setActivityRecognitionNotificationOn(this, true);

                    } else {
                        AppUtils.setActivityRecognitionNotificationOn(this, false);

                        new MaterialAlertDialogBuilder(this)
                                .setTitle(getString(StringIds.permission_title))
                                .setMessage(getString(StringIds.permission_notification_rationale))
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> onNotificationDenied(dialog, which))
                                .setIcon(DrawableIds.ic_error)
                                .setCancelable(false)
                                .show();

                    }
                } else {
                    Log.i(TAG, "User interaction was cancelled.");
                }
                return;
            }
        }
    }

    /**
     * Restarts the bottom sheet timers and updates the map, handling a launch from a
     * notification.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // New timers are made on each resume because onPause cancelled the previous ones.
        startTimers(this);

        // From API 24 the notification with id 0 is cancelled on every resume; below that, its id
        // is read from the intent action further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationHelper.cancelNotification(this, 0);
        }

        final Intent launchIntent = getIntent();
        if (launchIntent != null &&
                launchIntent.hasExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION") &&
                launchIntent.getBooleanExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION", false)) {
            Log.i(TAG, "Received intent from notification");

            // Clear the notification associated with this intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below API 24 the launch intent's action holds the notification id as a decimal
                // string.
                NotificationHelper.cancelNotification(this, Integer.parseInt(launchIntent.getAction()));
            }

            // For an automatic parking start without a location, ask whether to fetch the location.
            boolean needsToSaveLocation = launchIntent.getBooleanExtra(
                    "com.car.android.parking.locator.FROM_NOTIFICATION_NEED_SAVE_LOCATION", true);
            // The restart dialog appears only for a running automatic start with no location, no
            // fetch in progress and the save-location extra not set to false; every other case
            // only refreshes the map.
            if (currentParking == null || isParkingStopped(this.currentParking, this.stopEvent)
                    || !this.currentParking.getType().equals("start_parking_auto")
                    || this.currentParking.hasLocation() ||
                    isLocationTaskPending()
                    || !needsToSaveLocation) {
                // moveCamera is false when the event has a location, because the camera is
                // centered on it just below.
                updateMap(false, !(currentParking != null && currentParking.hasLocation()));
                if (currentParking != null && currentParking.hasLocation()) {
                    if (googleMap != null) {
                        animateToLocation(this, googleMap,
                                currentParking.getLatitude(),
                                currentParking.getLongitude(), false);
                        pendingMapCenter = false;
                    } else {
                        // If the map is not ready yet, onMapReady centers on the parking location
                        // once it arrives.
                        pendingMapCenter = true;
                    }
                }
            } else {
                updateMap(false, true);
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getString(StringIds.title_dialog_auto_timelimit_reached))
                        .setMessage(getString(StringIds.message_dialog_auto_timelimit_reached))
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                onRestartTimerConfirmed(dialog, which))
                        .setNegativeButton(android.R.string.cancel, (dialog, id) ->
                                onRestartTimerCancelled(dialog, id))
                        .setIcon(DrawableIds.ic_error)
                        .show();
            }
            // Removing the extras keeps a later resume with the same intent out of this branch.
            launchIntent.removeExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION");
            launchIntent.removeExtra("com.car.android.parking.locator.FROM_NOTIFICATION_NEED_SAVE_LOCATION");
        } else {

            updateMap(false, true);
        }
    }

    /**
     * Shows the map controls, applies the map style and centers the map as needed.
     *
     * @param map The map instance.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        this.googleMap = map;

        // The map controls become visible only now, as showMapFragment hid them until a map
        // exists.
        zoomOutFab.setVisibility(View.VISIBLE);
        zoomInFab.setVisibility(View.VISIBLE);
        locateFab.setVisibility(View.VISIBLE);
        // Applies the stored loading state again, so saveFab and the progress indicator match a
        // route request started earlier.
        setLocationPending(isLoading());

        // The raw style resource is applied only when the theme is not light.
        if (!AppUtils.isLightTheme(this)) {
            this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, RawIds.google_maps_style_json));
        }

        // Without fine location permission the map is left as it is.
        if (LocationHelper.hasFineLocationPermission(this)) {
            if (pendingMapCenter) {
                // A center requested from onResume is done here without the default camera move,
                // then the flag is cleared.
                updateMap(false, false);
                if (this.currentParking != null && currentParking.hasLocation()) {
                    animateToLocation(this, googleMap,
                            currentParking.getLatitude(),
                            currentParking.getLongitude(), false);
                }
                pendingMapCenter = false;
            } else {
                updateMap(false, true);
            }
        }
    }

    @Override
    public void animateToLocation(Context context, GoogleMap map, double latitude, double longitude,
            boolean animate) {
        // The activity passes itself as the first argument, as the other delegating methods do.
        MapHelper.centerOnLocation(this, context, map, latitude, longitude, animate);
    }

    @Override
    public void showAd(Activity activity, NativeAd nativeAd, ConstraintLayout layout,
            NativeAdView adView) {
        NativeAdLoader.populateAdView(this, activity, nativeAd, layout, adView);
    }

    @Override
    public void setPendingUri(Uri uri) {
        // Kept so onSaveInstanceState can store it and handleImageResult receives it.
        this.pendingUri = uri;
    }

    @Override
    public Uri createFileUri(Context context, File file) {
        return PhotoStorage.getFileUri(this, context, file);
    }

    @Override
    public void setPendingFile(File file) {
        // Kept with the Uri; onSaveInstanceState stores it as an absolute path.
        this.pendingFile = file;
    }

    @Override
    public Uri insertMediaUri(Context context, String name) {
        return PhotoStorage.insertImageToMediaStore(this, context, name);
    }

    @Override
    public File ensurePhotoDirectory(Context context) {
        return PhotoStorage.ensurePhotoDirectory(this, context);
    }

    /**
     * Saves the instance state: the pending photo Uri and file and the shown route.
     *
     * @param state Bundle in which to place the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Each value is stored only when set; onCreate checks containsKey before reading each key.
        if (pendingUri != null) {
            state.putParcelable("com.car.android.parking.locator.LAST_URI_TO_SAVE", pendingUri);
        }
        if (pendingFile != null) {
            // Stored as an absolute path and rebuilt with new File in onCreate.
            state.putString("com.car.android.parking.locator.LAST_FILE_TO_SAVE", pendingFile.getAbsolutePath());
        }
        if (lastRoute != null) {
            state.putString("com.car.android.parking.locator.LAST_ROUTE_TO_SAVE", lastRoute);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // Any running location and route fetches are cancelled before the receivers are removed.
        if (this.locationTask != null) {
            this.locationTask.cancel();
        }

        if (this.routeTask != null) {
            this.routeTask.cancel();
        }

        // Un-register the ParkingEventReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.parkingReceiver);

        // Un-register the ThemeChangeReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.themeReceiver);

        // Un-register the RouteBuiltReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.routeReceiver);

        super.onDestroy();
    }

    /**
     * Stops the bottom sheet timers.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The timers are cancelled here and recreated in onResume, so the sheet is not updated
        // while paused.
        if (this.elapsedTimer != null) {
            this.elapsedTimer.cancel();
        }
        if (this.costTimer != null) {
            this.costTimer.cancel();
        }
    }

    /**
     * Expands the bottom sheet when the parking marker's info window is clicked.
     *
     * @param selectedItem The marker whose info window was clicked.
     */
    @Override
    public void onInfoWindowClick(Marker selectedItem) {
        handleMarkerInfoClick(selectedItem);
    }

    /**
     * Expands the bottom sheet when the parking marker is clicked.
     *
     * @param selectedMarker The currently-selected map marker.
     */
    @Override
    public boolean onMarkerClick(Marker selectedMarker) {
        handleMarkerInfoClick(selectedMarker);
        // Returning false keeps the map's default marker behavior, which centers the camera and
        // shows the info window.
        return false;
    }

    /**
     * This method intentionally does nothing.
     *
     * @param marker The parking marker being manipulated.
     */
    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Stores the new parking location after the marker was dragged.
     *
     * @param marker The marker that was the target of the drag action.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Any running location fetch is cancelled before the dragged position is stored.
        if (this.isLocationTaskPending()) {
            if (this.locationTask != null) {
                this.locationTask.cancel();
            }
        }

        if (this.currentParking != null) {
            this.currentParking.setLatitude(marker.getPosition().latitude);
            this.currentParking.setLongitude(marker.getPosition().longitude);

            // The moved coordinates are saved, the sheet is refreshed with the camera on the
            // marker, and address lookup is queued for the new point under the event id.
            final ParkingDatabase db = new ParkingDatabase(this);
            db.updateTrip(this.currentParking.getId(), this.currentParking);
            showParkingDetails(true);

            LocationHelper.enqueueAddressResolution(this, this.currentParking.getId(), currentParking.getLatitude(),
                    currentParking.getLongitude());
        }
        // Any drawn route and pending route work are dropped after a drag, whether or not there is
        // a current event.
        clearRoute();
        cancelRouteTask();
    }

    /**
     * This method intentionally does nothing.
     *
     * @param marker The marker being dragged.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Keeps the parking marker that was added to the map.
     *
     * @param marker The parking marker that was just added the map.
     */
    @Override
    public void setParkingMarker(Marker marker) {
        // Called with the marker returned by addParkingMarker in refreshParking.
        this.parkingMarker = marker;
    }

    /**
     * Shows the progress while the location is being fetched, otherwise the parking address.
     *
     * @param enabled Whether location fetching is in progress.
     */
    @Override
    public void setFetchingLocation(boolean enabled) {
        if (enabled) {
            progressLayout.setVisibility(View.VISIBLE);
            addressText.setText(getString(StringIds.fetching_location));
            cancelButton.setEnabled(true);
            cancelButton.setText(android.R.string.cancel);
        } else {

            progressLayout.setVisibility(View.GONE);

            // Show the bottom sheet center address line.
            if (currentParking != null && currentParking.hasLocation()) {
                // The resolved address is preferred; a null or empty address falls back to the
                // coordinate text.
                if (currentParking.getAddress() != null && !currentParking.getAddress().isEmpty()) {
                    addressText.setText(currentParking.getAddress());
                } else {
                    addressText.setText(currentParking.getCoordinatesText());
                }
            } else {
                addressText.setText(getString(StringIds.not_available));
            }

            // The button stays enabled here; showParkingDetails disables it again when there is no
            // parking event.
            cancelButton.setEnabled(true);
            cancelButton.setText(getString(StringIds.update_location));
        }
    }

    @Override
    public String createPhotoFileName() {
        return PhotoStorage.createPhotoFileName(this);
    }

    @Override
    public void setRoute(Polyline overlay) {
        // Stores only the overlay; lastRoute is left unchanged.
        mapOverlay = overlay;
    }

    @Override
    public String getFileExtension(String name) {
        return PhotoStorage.extractExtension(this, name);
    }

    @Override
    public File createPhotoFile(Context context, String name) {
        return PhotoStorage.createPhotoFile(this, context, name);
    }

    @Override
    public Polyline drawRoute(Context context, GoogleMap map, String route) {
        return MapHelper.drawRoute(this, context, map, route);
    }

    @Override
    public boolean hasWritePermission(Activity activity) {
        return PhotoStorage.isWritePermissionGranted(this, activity);
    }

    @Override
    public void requestWritePermission(Activity activity) {
        PhotoStorage.requestWriteStoragePermission(this, activity);
    }

    /**
     * Builds a new SupportMapFragment on each call and asks for the map asynchronously. googleMap
     * is set only in onMapReady, so the map controls stay hidden until then.
     */
    public void showMapFragment(AppCompatActivity activity, OnMapReadyCallback callback, String tag) {
        GoogleMapOptions options = new GoogleMapOptions();
        // Built-in zoom controls and the map toolbar are off; the zoom FABs take their place.
        options.zoomControlsEnabled(false).compassEnabled(true).mapToolbarEnabled(false);
        SupportMapFragment fragment = SupportMapFragment.newInstance(options);
        replaceFragment(activity, fragment, tag);
        fragment.getMapAsync(callback);
        mapContainer.setVisibility(View.VISIBLE);
        zoomOutFab.setVisibility(View.GONE);
        zoomInFab.setVisibility(View.GONE);
        locateFab.setVisibility(View.GONE);
        // saveFab and the progress indicator stay hidden until onMapReady calls
        // setLocationPending.
        saveFab.setVisibility(View.GONE);
        progressIndicator.setVisibility(View.GONE);
        // The map view can rotate, while the radar locks to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        radarModeButton.setVisibility(View.VISIBLE);
        mapModeButton.setVisibility(View.GONE);
        mapTypeFab.setVisibility(View.VISIBLE);
        radarToggleFab.setVisibility(View.GONE);
    }

    @Override
    public void copyUriToMediaStore(Context context, Uri uri, Trip trip) {
        PhotoStorage.copyImageFromUri(this, context, uri, trip);
    }

    public void showBannerAd(Activity activity, ConstraintLayout layout, NativeAdView adView) {
        // The ad is loaded into the given layout and ad view; showAd later fills them through
        // NativeAdLoader.populateAdView.
        NativeAdLoader.loadAd(this, activity, layout, adView);
    }

    public void showRadarFragment(AppCompatActivity activity) {
        // The radar fragment is added under the tag that the other methods use to find it.
        replaceFragment(activity, RadarFragment.newInstance(), "com.car.android.parking.locator.RADAR_FRAGMENT");
        // The old map objects belong to the replaced fragment, so the references are cleared and
        // the map handlers see null. lastRoute is kept and goes to refreshMap again once the map
        // returns.
        googleMap = null;
        parkingMarker = null;
        mapOverlay = null;
        mapContainer.setVisibility(View.GONE);
        // The radar is locked to portrait, unlike the map.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        radarModeButton.setVisibility(View.GONE);
        mapModeButton.setVisibility(View.VISIBLE);
        mapTypeFab.setVisibility(View.GONE);
        saveFab.setVisibility(View.GONE);
        progressIndicator.setVisibility(View.GONE);
        radarToggleFab.setVisibility(View.VISIBLE);
        // The icon follows the stored sound preference, matching onRadarToggleClick.
        if (AppUtils.isRadarSoundOn(this)) {
            radarToggleFab.setImageResource(DrawableIds.ic_radar_active);
        } else {
            radarToggleFab.setImageResource(DrawableIds.ic_radar_inactive);
        }
    }

    public void focusNoteField() {
        // The sheet callback calls this on every state change to move focus off the note field.
        noteContainer.requestFocus();
    }

    @Override
    public void requestReadPermission(Activity activity) {
        PhotoStorage.requestReadStoragePermission(this, activity);
    }

    public void dispatchTakePictureIntent(Activity activity) {
        PhotoStorage.dispatchTakePictureIntent(this, activity);
    }

    /**
     * The location permission request is handed to LocationHelper; its result arrives in
     * onRequestPermissionsResult.
     */
    @Override
    public void onLocationSettingsSatisfied(Activity activity) {
        LocationHelper.requestLocationPermission(this, activity);
    }

    public void handleImageResult(Context context, File file, Uri uri, int reqCode, int resultCode, Intent data,
            Trip trip) {
        // Receives the pending file and Uri that onActivityResult read from the fields.
        PhotoStorage.handleCaptureResult(this, context, file, uri, reqCode, resultCode, data, trip);
    }

    @Override
    public void onLocationSaved() {
        // After a location is saved, the events are reloaded from the database and the screen
        // redrawn.
        refreshParking();
    }

    /**
     * Reloads the current parking and stop events from the database and refreshes the UI.
     */
    public void refreshParking() {
        ParkingDatabase parkingDatabase = new ParkingDatabase(this);
        // The previous event is kept to detect a moved or removed location below.
        Trip previousParking = this.currentParking;
        this.currentParking = parkingDatabase.getLastEvent(true);
        stopEvent = parkingDatabase.getLastEvent(false);
        if (AppUtils.getMapType(this) == 10) {
            RadarFragment radarFragment = (RadarFragment) getSupportFragmentManager()
                    .findFragmentByTag("com.car.android.parking.locator.RADAR_FRAGMENT");
            if (radarFragment != null) {
                // In radar mode the fragment gets the reloaded event, which may be null.
                radarFragment.attachTarget(this.currentParking);
                radarFragment.updateOrientation();
            }
        } else {
            // The old marker is passed in and the returned marker becomes parkingMarker.
            setParkingMarker(addParkingMarker(this, googleMap, parkingMarker));
            if (previousParking != null) {
                // Drop the route when the parking location was removed or moved.
                if (this.currentParking == null
                        || !this.currentParking.hasLocation() && previousParking.hasLocation()
                        || this.currentParking.hasLocation() && previousParking.hasLocation()
                        && (this.currentParking.getLatitude() != previousParking.getLatitude()
                        || this.currentParking.getLongitude() != previousParking.getLongitude())) {
                    // The route is dropped when there is no event now, when the location
                    // disappeared, or when both have locations with a different latitude or
                    // longitude. For example, (1.0, 2.0) moving to (1.0, 2.5) clears it, while a
                    // first location on an event that had none keeps it.
                    clearRoute();
                    cancelRouteTask();
                }
            }
        }
        // Runs in both modes, moving the camera to the marker when one exists and no fetch is
        // pending.
        showParkingDetails(true);
    }

    /**
     * Updates the bottom sheet with the current parking event.
     *
     * @param centerOnMarker Whether to move the camera to the parking marker.
     */
    @Override
    public void showParkingDetails(boolean centerOnMarker) {
        if (currentParking != null) {
            startTimeText.setText(AppUtils.formatTime(currentParking.getTime(), this));
            cancelButton.setEnabled(true);
            // The button label follows the fetch state, as in setFetchingLocation.
            if (isLocationTaskPending()) {
                cancelButton.setText(android.R.string.cancel);
            } else {
                cancelButton.setText(getString(StringIds.update_location));
            }
            // With a photo, the card shows it through Glide and the gallery button replaces the
            // camera button; without one, the camera button and the add-photo hint show.
            if (currentParking.getPhotoName() != null && !currentParking.getPhotoName().isEmpty()) {
                photoCard.setVisibility(View.VISIBLE);
                addPhotoText.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                galleryButton.setVisibility(View.VISIBLE);
                Glide.with(this).load(PhotoStorage.toFileUriString(this, currentParking.getPhotoName())).into(photoView);
            } else {
                cameraButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.GONE);
                addPhotoText.setVisibility(View.VISIBLE);
                photoCard.setVisibility(View.GONE);
            }
            noteLayout.setEnabled(true);
            noteInput.setEnabled(true);
            // The note is replaced only while the field has no focus, so a refresh does not
            // overwrite typing in progress.
            if (!noteInput.hasFocus()) {
                noteInput.setText(currentParking.getNote());
            }
            ratesButton.setEnabled(true);
            RatePlan ratePlan;
            // The plan is looked up only for a set id; an id for which findPlan returns null also
            // shows not_available.
            if (currentParking.getPlanId() != -1L && (ratePlan = currentParking.findPlan(this)) != null) {
                rateText.setText(getString(StringIds.parking_rate_label) + ": " + ratePlan.getPlanName());
            } else {
                rateText.setText(getString(StringIds.not_available));
            }
            // -1.0 is the no-cost value written by the cost timer when there is no plan; any other
            // value, including 0.0, is shown.
            if (currentParking.getCost() != -1.0) {
                costText.setText(AppUtils.formatPrice(currentParking.getCost(), this, true));
                costText.setVisibility(View.VISIBLE);
            } else {
                costText.setVisibility(View.GONE);
            }
        } else {
            // Without a parking event the sheet is reset and its inputs disabled; costText is left
            // as the cost timer last set it.
            startTimeText.setText(getString(StringIds.not_available));
            cancelButton.setEnabled(false);
            photoCard.setVisibility(View.GONE);
            cameraButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.GONE);
            cameraButton.setEnabled(false);
            noteLayout.setEnabled(false);
            noteInput.setEnabled(false);
            noteInput.setText("");
            ratesButton.setEnabled(false);
            rateText.setText(getString(StringIds.not_available));
        }
        // With ads off the placeholder is hidden here; with ads on, its visibility is not changed
        // here.
        if (!AppUtils.isShowAds(this)) {
            adLayout.setVisibility(View.GONE);
        }
        // While a fetch runs, the camera is not moved and the sheet shows the fetching state.
        if (!isLocationTaskPending()) {
            Marker marker = parkingMarker;
            if (marker != null && centerOnMarker) {
                marker.showInfoWindow();
                // parkingMarker is non-null only in map mode, because showRadarFragment clears it.
                animateToLocation(this, googleMap, parkingMarker.getPosition().latitude,
                        parkingMarker.getPosition().longitude, true);
            }
            setFetchingLocation(false);
            // setFetchingLocation(false) always enables cancelButton, so it is disabled again here
            // when there is no event.
            if (this.currentParking == null) {
                cancelButton.setEnabled(false);
            }
        } else {
            setFetchingLocation(true);
        }
        updateParkButton();
    }

    public void clearRoute() {
        Polyline overlay = mapOverlay;
        // lastRoute is only cleared together with a drawn overlay. A restored route without an
        // overlay stays.
        if (overlay != null) {
            overlay.remove();
            mapOverlay = null;
            lastRoute = null;
        }
    }

    @Override
    public boolean hasReadPermission(Activity activity) {
        return PhotoStorage.isReadPermissionGranted(this, activity);
    }

    public void requestBackgroundLocationPermission(Activity activity, boolean reset) {
        // reset is false when called from onCreate and true after the grant in the case for code
        // 34.
        LocationHelper.requestBackgroundLocationPermission(this, activity, reset);
    }

    @Override
    public String copyUriToDirectory(Context context, Uri uri, String name, boolean overwrite) throws IOException {
        // The copy is handed to PhotoStorage.copyUriToFile, and its IOException reaches the
        // caller.
        return PhotoStorage.copyUriToFile(this, context, uri, name, overwrite);
    }

    public void checkLocationSettings(LocationRequest request, Activity activity) {
        LocationHelper.checkLocationSettings(this, request, activity);
    }

    @Override
    public void notifyGallery(Context context, Uri uri, Trip trip) {
        ParkingDatabase parkingDatabase = new ParkingDatabase(context);
        // The Uri's last path segment is stored as the photo name, and toFileUriString builds the URL
        // from that name.
        trip.setPhotoName(uri.getLastPathSegment());
        parkingDatabase.updateTrip(trip.getId(), trip);
        // The photo controls are set as showParkingDetails sets them for an event that has a
        // photo.
        photoCard.setVisibility(View.VISIBLE);
        Glide.with(context).load(PhotoStorage.toFileUriString(context, trip.getPhotoName())).into(photoView);
        addPhotoText.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.VISIBLE);
    }

    public Task<Location> startRouteLocationTask(Context context, FusedLocationProviderClient client, double latitude,
            double longitude, CancellationTokenSource task) {
        // The parking coordinates go with the request; onSaveClick sets the loading state before
        // calling this.
        return LocationHelper.requestLocationForRoute(this, context, client, latitude, longitude, task);
    }

    @Override
    public void onLocationUpdate(Activity activity, GoogleMap map, Location location, Marker marker,
            boolean moveCamera, boolean animate) {
        MapHelper.updateMapLocation(this, activity, map, location, marker, moveCamera, animate);
    }

    public Task<Location> startLocationTask(Context context, FusedLocationProviderClient client, CancellationTokenSource task) {
        // Used by the start, cancel and restart-confirm paths, each with a new
        // CancellationTokenSource.
        return LocationHelper.fetchCurrentLocation(this, context, client, task);
    }

    @Override
    public void setMapBusy(Context context, GoogleMap map, boolean enabled) {
        MapHelper.setMapPadding(this, context, map, enabled);
    }

    public void showRoute(String route) {
        // The previous overlay is removed first, then the new route string and its drawn overlay
        // are stored together.
        clearRoute();
        lastRoute = route;
        mapOverlay = drawRoute(this, googleMap, route);
    }

    @Override
    public String getDisplayNameFromUri(Context context, Uri uri) {
        return PhotoStorage.getDisplayName(this, context, uri);
    }

    public void showWelcomeIfNeeded() {
        // The flag is cleared before WelcomeActivity starts, so it is shown only once.
        if (AppUtils.isFirstRun(this)) {
            AppUtils.setFirstRun(this, false);
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    @Override
    public void registerMapListeners(GoogleMap map) {
        // This activity receives marker clicks, info window clicks and drags for the map passed
        // in.
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    @Override
    public Marker addParkingMarker(Context context, GoogleMap map, Marker marker) {
        return MapHelper.addParkingMarker(this, context, map, marker);
    }

    public void refreshMap(AppCompatActivity activity, GoogleMap map, FusedLocationProviderClient client, Marker marker,
            String route, Polyline overlay, Trip trip, boolean updateLocation, boolean moveCamera) {
        // Passes every argument on unchanged; updateMap supplies them from the fields.
        MapHelper.enableMyLocation(this, activity, map, client, marker, route, overlay, trip, updateLocation, moveCamera);
    }

    @Override
    public View findLocateButton(AppCompatActivity activity) {
        return MapHelper.findMapView(this, activity);
    }

    @Override
    public void onLocationSettingsFailed(Activity activity) {
        // Shows the location-required dialog, used for a rejected settings request and for a
        // denied permission.
        LocationHelper.showLocationRequiredDialog(this, activity);
    }

    /**
     * Determines whether the parking event was stopped.
     *
     * @return true if there is no parking event or the stop event is not older than it.
     */
    public boolean isParkingStopped(Trip parking, Trip stop) {
        // No parking event counts as stopped, which disables the stop button.
        if (parking == null) {
            return true;
        }
        if (stop == null) {
            return false;
        }
        // Equal times count as stopped; a start and a stop both at 1000 ms return true.
        return stop.getTime() >= parking.getTime();
    }


}
