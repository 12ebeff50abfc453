/*
 * Shows one trip passed in by the launching activity: its photo, start time, elapsed time or an
 * ongoing marker, start type, coordinates, address, note, and its rate plan with the cost. The map
 * card, share button and map fragment appear only when the trip has a location; onMapReady then
 * places a marker and centers the camera on it. The rate button either shows a premium-required
 * dialog or opens the rates list. The plan picked there is written into the trip, the cost is
 * worked out, the trip is saved, and the display is refreshed. The toolbar arrow and system back
 * both end in updateResultAndFinish, which returns the possibly changed trip to the caller.
 */
package com.car.android.parking.locator.activities;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.RawIds;
import app.notify.StringIds;
import app.notify.ViewIds;

import app.location.PhotoStorage;

import model.RatePlan;
import model.Trip;

import database.ParkingDatabase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Activity that shows parking event details
 */
public class ParkingEventViewActivity extends AppCompatActivity implements OnMapReadyCallback {
    private MaterialToolbar toolbar;
    /**
     * Registered in onCreate. The rates list it launches reports back through onRateResult.
     */
    private ActivityResultLauncher<Intent> rateLauncher;

    //UI items
    private ImageView photoView;
    private TextInputEditText labelInput;
    private TextInputEditText noteInput;
    private TextInputEditText startTimeInput;
    private TextInputEditText coordinatesInput, startTypeInput, elapsedInput;
    private MaterialCardView mapCard;
    private Button shareButton, rateButton;
    private TextInputEditText rateInput;
    private TextInputLayout rateLayout;
    private TextInputEditText costInput;

    /**
     * Set only by onMapReady, which runs only after a map fragment was created for a trip with a
     * location.
     */
    private GoogleMap googleMap;

    /**
     * Read from the intent in onCreate and used by every handler. onRateResult changes its plan id
     * and cost, and this same object is handed back to the caller on finish.
     */
    private Trip trip;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_parking_view);

        photoView = findViewById(ViewIds.photo_image_view);
        startTimeInput = findViewById(ViewIds.start_time_text_input);
        startTypeInput = findViewById(ViewIds.start_type_text_input);
        elapsedInput = findViewById(ViewIds.elapsed_time_text_input);
        coordinatesInput = findViewById(ViewIds.coordinates_text_input);
        mapCard = findViewById(ViewIds.map_card_layout);
        shareButton = findViewById(ViewIds.share_button);
        rateLayout = findViewById(ViewIds.rate_text_layout);
        labelInput = findViewById(ViewIds.label_text_input);
        rateInput = findViewById(ViewIds.rate_text_input);
        costInput = findViewById(ViewIds.cost_text_input);
        rateButton = findViewById(ViewIds.rate_button);
        noteInput = findViewById(ViewIds.note_text_input);

        toolbar = findViewById(ViewIds.parking_view_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(this::onBackClick);

        Intent intent = getIntent();
        // The caller must supply a Trip under this key, because every following step of onCreate
        // reads it.
        trip = intent.getParcelableExtra("com.car.android.parking.locator.VIEW_PARKING_EVENT");

        photoView.setOnClickListener(this::onPhotoClick);

        shareButton.setOnClickListener(this::onShareClick);

        // Registered during onCreate because the Activity Result API requires registration before
        // the activity starts.
        rateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRateResult);

        rateButton.setOnClickListener(this::onRateClick);

        // A null or empty photo name leaves the photo view as inflated, and onPhotoClick then does
        // nothing.
        String filePath = trip.getPhotoName();
        if (filePath != null && !filePath.isEmpty()) {
            Glide.with(this).load(PhotoStorage.toFileUriString(this, filePath)).into(photoView);
        }

        startTimeInput.setText(AppUtils.formatDateTime(trip.getTime(), this));
        long elapsedTime = trip.getElapsedTime();
        // -1 marks a trip with no end yet. onRateResult treats the same value as running from the
        // start time up to now.
        if (elapsedTime != -1) {
            elapsedInput.setText(AppUtils.formatDuration(elapsedTime));
        } else {
            elapsedInput.setText(getString(StringIds.elapsed_ongoing));
        }
        // Only these two type values map to a start type. Any other value leaves the start-type
        // field as inflated.
        if (trip.getType().equals("start_parking_manual")) {
            startTypeInput.setText(getString(StringIds.start_type_manual));
        } else if (trip.getType().equals("start_parking_auto")) {
            startTypeInput.setText(getString(StringIds.start_type_auto));
        }
        // Map card, share button and map fragment depend together on this check, so the later
        // share and map code only acts on trips with a location.
        if (trip.hasLocation()) {
            coordinatesInput.setText(trip.getCoordinatesText());
            mapCard.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            GoogleMapOptions options = new GoogleMapOptions();
            options.zoomControlsEnabled(true)
                    .compassEnabled(true)
                    .mapToolbarEnabled(false);

            // The fragment is built in code with zoom and compass controls on and the map toolbar
            // off. It replaces whatever the container holds, under a fixed tag.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.map_fragment_container, mapFragment, "com.car.android.parking.locator.PARKING_MAP_FRAGMENT_NAME");
            transaction.commit();

            // onMapReady is called later and asynchronously, once the map has loaded; it is not
            // called within this method.
            mapFragment.getMapAsync(this);

        } else {
            coordinatesInput.setText(getString(StringIds.not_available));
            mapCard.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        // A null or empty address shows the not-available text rather than a blank field.
        if (trip.getAddress() != null && !trip.getAddress().isEmpty()) {
            labelInput.setText(trip.getAddress());
        } else {
            labelInput.setText(getString(StringIds.not_available));
        }
        // onRateResult calls the same routine after a new plan is chosen, so both paths render the
        // rate and cost the same way.
        updateRateDisplay();
        // An empty note shows the no-note text instead.
        if (trip.getNote().isEmpty()) {
            noteInput.setText(getString(StringIds.no_note));
        } else {
            noteInput.setText(trip.getNote());
        }

        // Enabled from the start and tied to this activity's lifecycle, so a system back press
        // also returns the trip as the result.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                updateResultAndFinish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    private void onBackClick(View view) {
        updateResultAndFinish();
    }

    /**
     * Opens the photo full screen by passing its file URI string to ImageViewActivity. Does
     * nothing when the trip has no photo name.
     */
    private void onPhotoClick(View view) {
        if (trip.getPhotoName() != null && !trip.getPhotoName().isEmpty()) {
            Intent intent = new Intent(ParkingEventViewActivity.this, ImageViewActivity.class);
            intent.putExtra("com.car.android.parking.locator.IMAGE_URL", PhotoStorage.toFileUriString(this, trip.getPhotoName()));

            startActivity(intent);
        }
    }

    /**
     * Builds a maps search URL from latitude and longitude and sends it wrapped in plain text
     * through a chooser. For example, latitude 48.85 and longitude 2.35 give a query of
     * 48.85,2.35. The location guard matches the share button being hidden otherwise.
     */
    private void onShareClick(View view) {
        if (trip.hasLocation()) {
            String googleMapUrl = "https://www.google.com/maps/search/?api=1&query=" + trip.getLatitude() + "," + trip.getLongitude();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TITLE, getString(StringIds.share_subject));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.share_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(StringIds.share_location_text, googleMapUrl));

            Intent shareIntent = Intent.createChooser(sendIntent, getString(StringIds.share_chooser_title));
            startActivity(shareIntent);
        }
    }

    /**
     * When AppUtils.isShowAds is true, choosing a rate is blocked by an OK-only dialog. Otherwise
     * the rates list opens, and it receives the current plan id only when that id is not -1; the
     * list then passes the id to its fragment.
     */
    private void onRateClick(View view) {
        boolean showAds = AppUtils.isShowAds(this);
        if (showAds) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(StringIds.premium_required_title))
                    .setMessage(getString(StringIds.premium_required_message))
                    .setPositiveButton(android.R.string.ok, ParkingEventViewActivity::onDialogDismissed)
                    .setIcon(DrawableIds.baseline_warning_24)
                    .show();
        } else {
            Intent intent = new Intent(this, ParkingRatesListActivity.class);
            if (trip.getPlanId() != -1) {
                intent.putExtra("com.car.android.parking.locator.PARKING_RATE_DB_ID", trip.getPlanId());
            }
            rateLauncher.launch(intent);
        }
    }

    /**
     * Empty handler; pressing the positive button already closes the dialog.
     */
    private static void onDialogDismissed(DialogInterface dialog, int which) {
    }

    /**
     * Acts only on RESULT_OK with the rate-selected action, which the rates list sets on every
     * finish. A null plan in the result clears both plan id and cost to -1.
     */
    private void onRateResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data.getAction().equals("com.car.android.parking.locator.PARKING_RATE_SELECTED_ACTION")) {
                RatePlan ratePlan = data.getParcelableExtra("com.car.android.parking.locator.PARKING_RATE_SELECTED_RESULT");
                if (ratePlan == null) {
                    trip.setPlanId(-1);
                    trip.setCost(-1);
                } else {
                    trip.setPlanId(ratePlan.getPlanId());
                    // The returned parcel is replaced by whatever trip.findPlan resolves for the
                    // new id, the same lookup updateRateDisplay uses.
                    ratePlan = trip.findPlan(this);

                    long elapsedTime = trip.getElapsedTime();
                    // For a trip with no end yet, the cost covers start to now. For example, a
                    // start 90 minutes ago gives 5,400,000 ms passed to calculateCost.
                    if (elapsedTime == -1) {
                        elapsedTime = System.currentTimeMillis() - trip.getTime();
                    }
                    trip.setCost(ratePlan.calculateCost(elapsedTime));
                }

                // The change is saved right away, keyed by getId, before the trip is
                // returned to the caller.
                ParkingDatabase db = new ParkingDatabase(this);
                // Stored under the trip's id before the display refresh, so the database already
                // holds the new plan and cost even if the user leaves right away.
                db.updateTrip(trip.getId(),trip);

                updateRateDisplay();
            }
        }
    }

    /**
     * update the result back to the calling activity associated with the
     * intent completions status
     */
    public void updateResultAndFinish() {
        // Always returns RESULT_OK with the trip under a fixed action, whether or not anything
        // changed.
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.car.android.parking.locator.SEND_PARKING_EVENT_RESULT");
        resultIntent.putExtra("com.car.android.parking.locator.PARKING_EVENT_RESULT", trip);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Shows the plan name. Either no plan id (-1) or an id that findPlan cannot resolve shows the
     * not-available text. The currency suffix is set in every case.
     */
    private void updateRateDisplay() {
        RatePlan ratePlan;

        if (trip.getPlanId() != -1) {
            ratePlan = trip.findPlan(this);
            if (ratePlan != null) {
                rateInput.setText(ratePlan.getPlanName());
            } else {
                rateInput.setText(getString(StringIds.not_available));
            }
        } else {
            rateInput.setText(getString(StringIds.not_available));
        }
        rateLayout.setSuffixText(AppUtils.getCurrencyUnit(this));


        // -1.0 marks that no cost was set.
        double cost = trip.getCost();
        // A cost of -1.0 shows not-available. Any other value, including 0, is formatted as a
        // price.
        if (cost != -1.0) {
            costInput.setText(AppUtils.formatPrice(trip.getCost(), this, false));
        } else {
            costInput.setText(getString(StringIds.not_available));
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        // All gestures are off, so the user cannot pan, zoom by touch or rotate the map.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        // When the theme is not light, a dark style is loaded from a raw resource.
        if (!AppUtils.isLightTheme(this)) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, RawIds.dark_map_style));
        }

        //center the map on the parking location
        if (trip.hasLocation()) {
            LatLng latLng = new LatLng(trip.getLatitude(),trip.getLongitude());

            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getString(StringIds.parking_marker_title))
                    .icon(BitmapDescriptorFactory.fromResource(DrawableIds.baseline_local_parking_24)));

            // Zoom level 15 around the marker. moveCamera jumps there without animation.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            googleMap.moveCamera(update);
        }
    }
}
