/*
 * Registers for activity transition updates and checks or requests the runtime permission they
 * need on Android 10 and above. startActivityRecognition hands a two-transition request and a
 * broadcast PendingIntent aimed at ActivityRecognitionReceiver to the activity recognition client,
 * so later transition events reach that receiver rather than coming back here.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.car.android.parking.locator.receivers.ActivityRecognitionReceiver;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRecognitionHelper {
    private static final String logTag = ActivityRecognitionTag.logTag;

    public static boolean hasActivityRecognitionPermission(Context context) {
        // Below Android 10 activity recognition has no runtime grant, so the check short-circuits
        // to true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestActivityRecognitionPermission(Activity activity) {
        Log.i(logTag, "Requesting activity recognition permission");
        // Does nothing below Android 10; the outcome goes to the activity's permission-result
        // callback with request code 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                    35);
        }
    }

    public static void startActivityRecognition(Context context) {
        List<ActivityTransition> transitions = new ArrayList<>();
        // Both transitions use activity type 0 and differ only in transition value (0, then 1), so
        // the receiver gets events for both transition values of one activity type.
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(0)
                .setActivityTransition(0)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(0)
                .setActivityTransition(1)
                .build());
        ActivityTransitionRequest transitionRequest = new ActivityTransitionRequest(transitions);

        Intent intent = new Intent(context, ActivityRecognitionReceiver.class);
        // From Android 12 a mutability flag is required, and FLAG_MUTABLE lets the system fill
        // transition results into the broadcast intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 36, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        Task<Void> task = ActivityRecognition.getClient(context)
                .requestActivityTransitionUpdates(transitionRequest, pendingIntent);
        // Registration is asynchronous and its outcome is only logged, so callers get no signal of
        // success or failure.
        task.addOnSuccessListener(aVoid -> {
            Log.i(logTag, "Activity recognition set up ok");
        });
        task.addOnFailureListener(e -> {
            Log.e(logTag, "Activity recognition set up error: " + e.toString());
        });
    }
}
