/*
 * Exercises the map screen and the radar: routes fetched from a local directions server, the
 * parking marker and dragging it, map type and dark style, the radar fragment, RadarImageView's
 * angle and distance text, and AppUtils.distanceMeters. The tests share parkAt, which stores a
 * started parking at one spot and feeds the user's position at 52.5200, 13.4000. They also share
 * map, which fetches the GoogleMap from the fragment. drawnTexts renders a view offscreen and
 * reads back the text it drew. Geocoding answers come from TestApp.StreetGeocoder, and each test
 * sets them with answer.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.location.MapHelper;
import app.notify.AppUtils;

import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.activities.SelectMapTypeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import database.ParkingDatabase;
import directions.DirectionsServer;
import model.Trip;
import ui.fragments.RadarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

/** Map, walking route and radar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.StreetGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapRadarTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.init(app);
        ParkingTest.grantLocation(app);
    }

    /** A parking at the given spot, and the user standing at another. */
    private long parkAt(double lat, double lon) {
        // The start event is dated a minute back and is first stored without coordinates;
        // updatePosition then gives it the car's spot.
        long id = ParkingTest.insert(app, System.currentTimeMillis() - 60000, "start_parking_manual");
        new ParkingDatabase(app).updatePosition(id, lat, lon);
        // The user is fed a different spot, so car and user are apart. For parkAt(52.5230,
        // 13.4100), the car is 0.003° north and 0.01° east of the user.
        ParkingTest.feedPosition(app, 52.5200, 13.4000);
        return id;
    }

    private static GoogleMap map(MainActivity a) {
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals. If the callback hasn't run after idling, the result is null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager()
                .findFragmentByTag("com.car.android.parking.locator.MAP_FRAGMENT")).getMapAsync(m -> map[0] = m);
        RatesTest.idle();
        return map[0];
    }

    @Test
    public void routeIsDrawnFromTheDirectionsAnswerAndCancelLeavesNone() throws Exception {
        TestApp.ownFullVersion(app);
        parkAt(52.5230, 13.4100);
        // Try-with-resources stops the server even when an assertion fails.
        try (DirectionsServer directions = DirectionsServer.start()) {
            // Points the app's directions requests at the local server.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("directions_base_url", directions.baseUrl()).apply();
            MainActivity.MAPS_API_KEY = "AIza-test-key";
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            RatesTest.idle();
            GoogleMap map = map(a);

            a.findViewById(R.id.fabSave).performClick();
            ParkingTest.feedPosition(app, 52.5200, 13.4000);
            // The pause lets the directions request reach the server and be answered before idling
            // delivers the result on the main looper.
            Thread.sleep(200);
            RatesTest.idle();
            // There must be exactly one polyline. It starts at the user's latitude, 52.52, and
            // ends at the car's longitude, 13.41.
            assertEquals(1, map.getPolylines().size());
            List<LatLng> route = map.getPolylines().get(0).getPoints();
            assertEquals(52.52, route.get(0).latitude, 1e-5);
            assertEquals(13.41, route.get(route.size() - 1).longitude, 1e-5);

            // a second route request, cancelled before the position comes, draws nothing new
            Polyline first = map.getPolylines().get(0);
            a.findViewById(R.id.fabSave).performClick();
            a.findViewById(R.id.fabSave).performClick();
            ParkingTest.feedPosition(app, 52.5200, 13.4000);
            Thread.sleep(200);
            RatesTest.idle();
            // The fix fed after the request and its cancel must leave only the first route on the
            // map.
            assertEquals(List.of(first), map.getPolylines());

            // a request that gets no position within its 30 s ends the wait
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.findViewById(R.id.fabSave).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.progress_img).getVisibility());
            // Idling 31 s moves the main looper's clock past the whole wait, so the progress image
            // must be hidden again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertEquals(View.GONE, a.findViewById(R.id.progress_img).getVisibility());
            // padding asked for before the map is ready is skipped
            MapHelper.setMapPadding(a, app, null, true);
        }
    }

    @Test
    public void markerShowsTheParkingAndDraggingMovesIt() {
        long id = parkAt(52.5230, 13.4100);
        TestApp.StreetGeocoder.answer("Oranienburger Str. 5");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RatesTest.idle();
        GoogleMap map = map(a);
        // parkAt put the car at 52.5230, 13.4100, so the only marker sits there.
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(52.5230, 13.4100), marker.getPosition());

        map.clickMarker(marker);
        RatesTest.idle();
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.from(a.findViewById(R.id.bottomSheet)).getState());

        // Dragging stores the new latitude in the last start event and geocodes the new spot,
        // taking the address set by StreetGeocoder.answer.
        map.dragMarker(marker, new LatLng(52.5240, 13.4120));
        RatesTest.idle();
        Trip moved = new ParkingDatabase(app).getLastEvent(true);
        assertEquals(52.5240, moved.getLatitude(), 1e-9);
        assertEquals("Oranienburger Str. 5", moved.getAddress());

        float zoom = map.getCameraPosition().zoom;
        a.findViewById(R.id.fabZoomIn).performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-6);
        a.findViewById(R.id.fabZoomOut).performClick();
        // One zoom-in followed by two zoom-outs leaves the camera one level below where it began.
        a.findViewById(R.id.fabZoomOut).performClick();
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 1e-6);
        a.findViewById(R.id.fabLocate).performClick();
        // Locate moves the camera to the fed user position, not to the car.
        assertEquals(new LatLng(52.5200, 13.4000), map.getCameraPosition().target);
    }

    @Test
    public void chosenMapTypeAndDarkStyleAreApplied() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_theme", "dark").apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RatesTest.idle();
        // The dark theme preference loads a JSON map style; the check only looks for a "geometry"
        // key in it.
        assertTrue(map(main.get()).getMapStyle().getJson().contains("geometry"));

        main.get().findViewById(R.id.fabMapType).performClick();
        // The map type screen opened by the click is driven through the RatesTest helpers. Picking
        // satellite finishes it, and its result, handed back to MainActivity, sets the map type.
        ActivityController<SelectMapTypeActivity> types = RatesTest.open(main.get(), SelectMapTypeActivity.class);
        types.get().findViewById(R.id.chip_map_satellite).performClick();
        assertTrue(types.get().isFinishing());
        RatesTest.returnResult(main.get(), types.get());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(main.get()).getMapType());
    }

    @Test
    public void radarShowsTheDistanceToTheCarAndTogglesTheBeep() {
        parkAt(52.5290, 13.4000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's SensorManager starts with no sensors, so an accelerometer and a
        // magnetometer are added before radar mode is switched on.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        a.findViewById(R.id.buttonRadarMode).performClick();
        RatesTest.idle();
        assertEquals(10, AppUtils.getMapType(app));
        RadarFragment radar = (RadarFragment) a.getSupportFragmentManager()
                .findFragmentByTag("com.car.android.parking.locator.RADAR_FRAGMENT");
        assertNotNull(radar);

        ParkingTest.feedPosition(app, 52.5200, 13.4000);
        for (int i = 0; i < 10; i++) {
            // (0, 0, 9.81) is gravity along z, as for a device lying face up; each round pairs it
            // with one magnetic reading.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(new float[]{0, 30, -40}).build());
        }
        // The car is 0.009° north of the user, about 0.009 × 111195 ≈ 1001 m, which is drawn as "1
        // km".
        assertEquals(List.of("1 km"), drawnTexts(a.findViewById(R.id.radarImage)));

        assertFalse(AppUtils.isRadarSoundOn(app));
        a.findViewById(R.id.fabRadarToggle).performClick();
        assertTrue(AppUtils.isRadarSoundOn(app));
    }

    static List<String> drawnTexts(android.view.View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out; the standalone radar tests call layout first for this reason.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new java.util.ArrayList<>();
        // The canvas shadow keeps each drawn text in order, so the list holds every string in the
        // order it was drawn.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    static Trip carAt(double lat, double lon) {
        // The id is 1 and the time is 0; only the coordinates vary between cases.
        return new Trip(1, 0, "start_parking_manual", lat, lon, "", "", -1, -1, "");
    }

    @Test
    public void radarAngleTellsWhereTheCarIs() {
        RadarImageView radar = new RadarImageView(app, null);
        radar.setScale(1);
        Location me = at(52.52, 13.40);
        // Cases traced with heading 0 from 52.52, 13.40: a car due north gives 0, due south gives
        // 1 and due east gives 0.5. Heading 180 turns due north into 1.
        assertEquals(0f, radar.updatePosition(0, me, carAt(52.53, 13.40)), 1e-4);
        assertEquals(1f, radar.updatePosition(0, me, carAt(52.51, 13.40)), 1e-4);
        assertEquals(0.5f, radar.updatePosition(0, me, carAt(52.52, 13.42)), 1e-4);
        assertEquals(1f, radar.updatePosition(180, me, carAt(52.53, 13.40)), 1e-4);
        // 0.00005° of longitude at this latitude is about 3 m east, yet it gives 0, like a car
        // straight ahead. No user location, or a car without coordinates, gives 1.
        assertEquals(0f, radar.updatePosition(0, me, carAt(52.52, 13.40005)), 1e-4);
        assertEquals(1f, radar.updatePosition(0, null, carAt(52.53, 13.40)), 1e-4);
        assertEquals(1f, radar.updatePosition(0, me, carAt(Trip.noCoordinate, Trip.noCoordinate)), 1e-4);
    }

    @Test
    public void radarDistanceInTheChosenUnit() {
        RadarImageView radar = new RadarImageView(app, null);
        // drawnTexts needs a laid-out size to create its bitmap.
        radar.layout(0, 0, 720, 1280);
        radar.setScale(1);
        Location me = at(52.52, 13.40);
        // One degree of latitude is taken as 111195.08 m, the factor distanceMeters is checked
        // against below, so this is the latitude step for 1000 m.
        double oneKmNorth = 1000 / 111195.08;
        radar.updatePosition(0, me, carAt(52.52 + 0.8 * oneKmNorth, 13.40));
        // In metric, 0.8 km is shown in metres and 1.5 km in kilometres with one decimal.
        assertEquals(List.of("799 m"), drawnTexts(radar));
        radar.updatePosition(0, me, carAt(52.52 + 1.5 * oneKmNorth, 13.40));
        assertEquals(List.of("1.5 km"), drawnTexts(radar));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("distance_unit", "imperial").apply();
        radar.updatePosition(0, me, carAt(52.52 + 0.8 * oneKmNorth, 13.40));
        // In imperial, 800 m ÷ 0.3048 ≈ 2624.7 ft, shown as "2624 ft"; 2000 m ÷ 1609.344 ≈ 1.243
        // mi, shown as "1.24 mi".
        assertEquals(List.of("2624 ft"), drawnTexts(radar));
        radar.updatePosition(0, me, carAt(52.52 + 2 * oneKmNorth, 13.40));
        assertEquals(List.of("1.24 mi"), drawnTexts(radar));

        // losing the location while the marker rests redraws the radar
        RadarImageView resting = new RadarImageView(app, null);
        resting.layout(0, 0, 720, 1280);
        resting.setScale(1);
        resting.updatePosition(0, me, carAt(52.53, 13.40));
        drawnTexts(resting);
        drawnTexts(resting);
        // The radar is drawn first and its invalidation flag is cleared, so the assertion sees
        // only what the update without a location causes.
        shadowOf(resting).clearWasInvalidated();
        resting.updatePosition(0, null, carAt(52.53, 13.40));
        assertTrue(shadowOf(resting).wasInvalidated());
    }

    @Test
    public void distanceMetersFollowsTheGreatCircle() {
        assertEquals(0, AppUtils.distanceMeters(52.52, 13.40, 52.52, 13.40), 1e-9);
        // The expected values match a sphere of radius 6371 km: 6371000 × π/180 ≈ 111195 m per
        // degree of latitude. At 60°, a degree of longitude shrinks by cos 60° to half of that.
        assertEquals(111195, AppUtils.distanceMeters(0, 0, 1, 0), 1);
        assertEquals(111195 / 2.0, AppUtils.distanceMeters(60, 0, 60, 1), 5);
    }
}
