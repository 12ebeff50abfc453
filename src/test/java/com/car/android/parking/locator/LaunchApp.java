/*
 * Launches the app the way a device would and reports what appears. The launch test first runs the
 * manifest's start-up provider, then finds and starts the launcher activity under Robolectric,
 * prints the visible views and saves a screenshot. dump walks the view tree recursively and prints
 * only views that have an app resource id or text. main runs the test through JUnit, so the class
 * also works as a plain program.
 */
package com.car.android.parking.locator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app: its launcher activity under Robolectric; prints the screen and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * Runs the test outside a build tool: each failure's trace goes to stderr, and the exit code
     * is 0 only if every test passed.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // as the system does for the app's process: the manifest's start-up provider (WorkManager)
        Robolectric.setupContentProvider(InitializationProvider.class, ctx.getPackageName() + ".androidx-startup");
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        // The launcher component comes from the manifest, so its class is loaded by name; the cast
        // is unchecked because the compiler can't know the class is an Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs the work posted during start-up, so the dump and the screenshot see the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + cls.getName() + " (" + a.getTitle() + ")");
        dump(a.getWindow().getDecorView(), "  ");
        TestApp.screenshot(a.getWindow().getDecorView(), "launch.png");
        System.out.println("Screenshot: target/screenshots/launch.png");
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resources, are named. View.NO_ID (-1)
        // shifts to 0xff and is skipped, so getResourceEntryName is never called for it.
        String id = (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
        }
        // Children indent two more spaces only under a parent with an id, so unnamed wrappers add
        // no depth. An invisible view returns early, which skips its whole subtree.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
