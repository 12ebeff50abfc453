/*
 * Opens MainActivity with no stored parking and checks its first state. The map fragment must be
 * present under its tag, the start time and address must both read "Not available", and only the
 * start button may be enabled.
 */
package com.car.android.parking.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.car.android.parking.locator.activities.MainActivity;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen as it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.init(ctx);
    }

    @Test
    public void opensWithMapAndEmptySheet() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the activity posted while starting, so that work is done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The tag must match the one MainActivity adds the map under. A missing fragment gives
        // null, which fails the instanceof check.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("com.car.android.parking.locator.MAP_FRAGMENT")
                instanceof SupportMapFragment);
        assertEquals("Not available", ((TextView) a.findViewById(R.id.startTimeText)).getText().toString());
        assertEquals("Not available", ((TextView) a.findViewById(R.id.addressText)).getText().toString());
        assertTrue(((Button) a.findViewById(R.id.buttonStart)).isEnabled());
        assertFalse(((Button) a.findViewById(R.id.buttonStopParking)).isEnabled());
    }
}
