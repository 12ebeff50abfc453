/*
 * Draws the device's heading and position relative to a saved target trip on a radar view and
 * beeps at an interval tied to the radar's scale. Three sources feed it. Fused location updates
 * arrive through a callback built with this fragment. Accelerometer and magnetometer samples are
 * collected in batches of ten and averaged into an azimuth. A 300 ms timer turns its ticks into
 * beeps. onResume starts all three and onPause stops them and clears lastLocation, while onDestroy
 * releases the tone generator; the scale returned by each radar redraw is kept in scaleFactor.
 */
package ui.fragments;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.ViewIds;

import app.location.LocationHelper;

import callbacks.LocationCallbackImpl;

import model.Trip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.car.android.parking.locator.RadarImageView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.Timer;
import java.util.TimerTask;

public class RadarFragment extends Fragment implements
       SensorEventListener
{
    private Trip target = null;
    private Location lastLocation = null;

    private RadarImageView radarView;
    private FusedLocationProviderClient locationClient;
    private LocationCallbackImpl locationCallback;

    private SensorManager sensorManager;

    // Beep
    private ToneGenerator toneGenerator;
    private Timer beepTimer;
    private Handler beepHandler;

    /**
     * Ten three-axis samples per sensor; onSensorChanged fills the rows in order and
     * computeAzimuth averages all of them.
     */
    private final float[][] accelValues = new float[10][3];
    private final float[][] magneticValues = new float[10][3];
    /**
     * Next row to fill in each buffer; both reset to 0 once both buffers are full.
     */
    private int accelCount = 0;
    private int magneticCount = 0;

    /**
     * Heading in radians as returned by SensorManager.getOrientation, converted to degrees only
     * when passed to the radar view.
     */
    private float azimuth = 0.0f;
    private float scaleFactor = 1.0f;
    private int beepCounter = 0;

    public RadarFragment()
    {
        // Required empty public constructor
    }
    /**
     * Asks for high-accuracy fixes with zero interval and zero batching delay, so updates come as
     * fast as the provider delivers them.
     */
    private LocationRequest createLocationRequest()
    {
        return new LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                0).
                setMinUpdateIntervalMillis(0).
                setMaxUpdateDelayMillis(0).
                build();
    }
    /**
     * The callback is created before the request, so it is returned even when a missing permission
     * throws SecurityException, which is only logged; onPause uses it for removal.
     */
    private LocationCallbackImpl startLocationUpdates(FusedLocationProviderClient locationClient)
    {
        LocationCallbackImpl locCallback = null;

        try
        {
            locCallback = new LocationCallbackImpl(this);

            locationClient.requestLocationUpdates(
                    createLocationRequest(),
                    locCallback,
                    Looper.getMainLooper());
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }

        return locCallback;
    }
    private void stopLocationUpdates(FusedLocationProviderClient locationClient, LocationCallbackImpl locationCallback)
    {
        // Either may be null, for example when onResume skipped tracking for lack of fine-location
        // permission.
        if ((locationClient != null) && (locationCallback != null))
        {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    public static RadarFragment newInstance()
    {
        return new RadarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutIds.fragmentRadar, container, false);

        // Radar.
        radarView = rootView.findViewById(ViewIds.radarImage);

        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        // Target.
        database.ParkingDatabase db = new database.ParkingDatabase(requireContext());
        // The last stored event becomes the target; attachTarget or setTargetAndRefresh can
        // replace it later.
        target = db.getLastEvent(true);

        // Radar.
        Context context = requireContext();
        sensorManager = (SensorManager) requireActivity().getSystemService(Context.SENSOR_SERVICE);

        if (AppUtils.isLightTheme(context))
        {
            radarView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableIds.radarLight, null));
        }
        else
        {
            radarView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableIds.radarDark, null));
        }

        // Beep tone generator.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Each instance creates its view, and so its tone generator, once.
        if (toneGenerator != null)
        {
            toneGenerator.release();
        }
        super.onDestroy();
    }


    @Override
    public void onPause()
    {
        // Undoes what onResume started; unregisterListener(this) removes this listener from both
        // sensors at once.
        stopLocationUpdates(locationClient, locationCallback);

        sensorManager.unregisterListener(this);

        // Clearing the location redraws the radar without a position and makes the beep handler
        // skip its ticks. It also lets the first fix after resuming recompute the scale in
        // onLocationUpdated.
        lastLocation = null;
        radarView.updatePosition((float) Math.toDegrees(azimuth), lastLocation, target);

        stopBeepTimer();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Without fine-location permission no updates are requested, so lastLocation gets no value
        // from here and the beep handler stays silent.
        if (LocationHelper.hasFineLocationPermission(requireContext()))
        {
            startLocationTracking();
        }

        // A missing sensor is skipped; its buffer then never fills, so onSensorChanged never
        // triggers a heading update.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
        {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensor != null)
        {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        if (AppUtils.isRadarSoundOn(requireContext()))
        {
            startBeepTimer();
        }
    }

    public void updateOrientation()
    {
        computeAzimuth();
        // Converts radians to degrees for the view and keeps the scale it returns for the beep
        // timer.
        scaleFactor = radarView.updatePosition((float) Math.toDegrees(azimuth), lastLocation, target);
    }

    public void setTargetAndRefresh(Trip trip)
    {
        target = trip;
        // Sets the scale used for the 25 m minimum distance in onLocationUpdated before redrawing.
        // For example, a radar size of 500 gives 20.
        float scale = radarView.getRadarSize() / 25.0f;
        radarView.setScale(scale);

        updateOrientation();
    }

    public void startBeepTimer()
    {
        // Beep timer.
        beepHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message message) {
                if (lastLocation != null && target != null && target.hasLocation())
                {
                    ++beepCounter;

                    // Beeps every ceil(7 * scaleFactor) ticks. A scaleFactor of 1 beeps every 7th
                    // tick, about 2.1 s; 0.5 gives 3.5, so every 4th tick, about 1.2 s.
                    if (beepCounter >= (7.0f * scaleFactor))
                    {
                        beepCounter = 0;
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 70);
                    }
                }
            }
        };

        // The Timer thread only posts a message to beepHandler, which runs on the main looper, so
        // the beep logic runs on the main thread. The first tick is immediate, then one every 300
        // ms until stopBeepTimer cancels the timer.
        beepTimer = new Timer();
        beepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                beepHandler
                        .obtainMessage(1)
                        .sendToTarget();

            }
        }, 0, 300);
    }

    /**
     * Only replaces the target; nothing is redrawn until the next updateOrientation.
     */
    public void attachTarget(Trip target)
    {
        this.target = target;
    }

    public void onLocationUpdated(Location locationResult)
    {
        // The scale comes from distance only on the first fix after start or resume, while
        // lastLocation is still null; later fixes just update the position.
        if (lastLocation == null && locationResult != null && target != null && target.hasLocation())
        {
            double targetLat = target.getLatitude();
            double targetLon = target.getLongitude();

            double curDistance = AppUtils.distanceMeters(
                    locationResult.getLatitude(),
                    locationResult.getLongitude(),
                    targetLat,
                    targetLon);

            // Distances under 25 m count as 25, capping the scale at radar size / 25. For example,
            // size 500 gives 5 at 100 m and 20 at 10 m.
            if (curDistance < 25.0)
            {
                curDistance = 25.0;
            }

            double scale = (double) radarView.getRadarSize() / curDistance;
            radarView.setScale((float) scale);
        }

        // May store null, which the beep handler treats as having no position.
        lastLocation = locationResult;
    }

    public void startLocationTracking()
    {
        locationCallback = startLocationUpdates(locationClient);
    }

    public void stopBeepTimer()
    {
        if (beepTimer != null)
        {
            beepTimer.cancel();
        }
    }

    public void computeAzimuth()
    {
        float[] rotationMatrix = new float[9];
        float[] orientationValues = new float[3];

        // Average readings.
        float[] gravityAvg = new float[3];
        float[] geomagneticAvg = new float[3];
        // Every row of both buffers is summed below, so each average divides by the row count, 10.
        int gravityReadings = 0;
        int geomagneticReadings = 0;

        float gravityX = 0;
        float gravityY = 0;
        float gravityZ = 0;

        float geoMagneticX = 0;
        float geoMagneticY = 0;
        float geoMagneticZ = 0;

        // Average gravity.
        for (float[] gravity : accelValues)
        {
            gravityX += gravity[0];
            gravityY += gravity[1];
            gravityZ += gravity[2];

            ++gravityReadings;
        }

        // Average geomagnetic.
        for (float[] geomagnetic : magneticValues)
        {
            geoMagneticX += geomagnetic[0];
            geoMagneticY += geomagnetic[1];
            geoMagneticZ += geomagnetic[2];

            ++geomagneticReadings;
        }

        if (gravityReadings > 0 && geomagneticReadings > 0)
        {
                gravityAvg[0] = gravityX / gravityReadings;
                gravityAvg[1] = gravityY / gravityReadings;
                gravityAvg[2] = gravityZ / gravityReadings;

                geomagneticAvg[0] = geoMagneticX / geomagneticReadings;
                geomagneticAvg[1] = geoMagneticY / geomagneticReadings;
                geomagneticAvg[2] = geoMagneticZ / geomagneticReadings;

                // No inclination matrix is requested, only the rotation from the averaged gravity
                // and field vectors; the first orientation value is the azimuth in radians, from
                // -π to π.
                SensorManager.getRotationMatrix(
                        rotationMatrix,
                        null,
                        gravityAvg,
                        geomagneticAvg);

                SensorManager.getOrientation(rotationMatrix, orientationValues);

                // N = 0    W = -pi/2   S = -+pi    E = pi/2
                azimuth = orientationValues[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            // Samples beyond ten for one sensor are dropped until the other sensor's buffer fills
            // too.
            if (accelCount < accelValues.length)
            {
                float[] values = event.values;
                System.arraycopy(values, 0, accelValues[accelCount], 0, accelValues[accelCount].length);
                ++accelCount;
            }
        }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            if (magneticCount < magneticValues.length)
            {
                float[] values = event.values;
                System.arraycopy(values, 0, magneticValues[magneticCount], 0, magneticValues[magneticCount].length);
                ++magneticCount;
            }
        }

        // The heading is recomputed and both counters reset only when both buffers hold ten
        // samples, so the next batch overwrites rows from the top.
        if (magneticCount >= magneticValues.length && accelCount >= accelValues.length)
        {
            updateOrientation();
            accelCount = 0;
            magneticCount = 0;
        }
    }
}
