/*
 * Creates the app's notifications on two channels: an ongoing low-priority notification with one
 * caller-supplied action, and high-priority reminders that open MainActivity and offer a turn-off
 * broadcast to NotificationActionReceiver. On API 26 and later createChannels must run first, with
 * true for the background channel and false for the reminder channel, because buildNotification
 * and showReminder only name the channel id. showReminder gets its PendingIntents from the two
 * private factories, posts the reminder under its long id cast to int and, on API 24 and later, a
 * group summary under id 0. The static vibration pattern serves both the reminder channel and
 * pre-Android 8 reminders.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.car.android.parking.locator.activities.MainActivity;
import com.car.android.parking.locator.receivers.NotificationActionReceiver;

public class NotificationHelper {

    /**
     * Android reads this as wait 0 ms, vibrate 300 ms, pause 300 ms, vibrate 300 ms: two short
     * buzzes.
     */
    private static final long[] vibrationPattern = {0, 300, 300, 300};

    /**
     * Returns, without posting, an ongoing notification the user cannot swipe away, on the same
     * channel id that createChannels creates for isForeground true; its only action shows the
     * system delete icon with the caller's label and PendingIntent.
     */
    public static Notification buildNotification(Context context, String title, String buttonText, PendingIntent pendingIntent){
        return new NotificationCompat.Builder(context, "com.car.android.parking.locator.NOTIFICATION_BACKGROUND_CHANNEL_ID")
                .setContentTitle(title)
                .setTicker(title)
                .setSmallIcon(DrawableIds.smallIcon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_delete, buttonText, pendingIntent)
                .build();
    }

    /**
     * Creates one channel per call, chosen by isForeground; below API 26 it does nothing, as
     * channels do not exist there. Once a channel id exists, the system keeps its importance,
     * sound and vibration, so repeating the call only updates name and description.
     */
    public static void createChannels(Context context, boolean isForeground) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);

            NotificationChannel notificationChannel;
            String channelDescription = null;

            // True selects the low-importance background channel with default sound and vibration;
            // false selects the high-importance reminder channel configured below.
            if (isForeground) {

                CharSequence name = context.getString(StringIds.backgroundChannelName);
                channelDescription = context.getString(StringIds.backgroundChannelDescription);

                notificationChannel = ChannelFactory.createChannel(
                        "com.car.android.parking.locator.NOTIFICATION_BACKGROUND_CHANNEL_ID",
                        name,
                        NotificationManager.IMPORTANCE_LOW
                );

            } else {
                CharSequence name = context.getString(StringIds.activityRecognitionChannelName);
                channelDescription = context.getString(StringIds.activityRecognitionChannelDescription);

                notificationChannel = ChannelFactory.createChannel(
                        "com.car.android.parking.locator.NOTIFICATION_ACTIVITY_RECOGNITION_CHANNEL_ID",
                        name,
                        NotificationManager.IMPORTANCE_HIGH
                );

                // The same pattern the pre-Android 8 branch of showReminder passes to setVibrate.
                notificationChannel.setVibrationPattern(vibrationPattern);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                notificationChannel.setSound(
                        AppUtils.getRawResourceUri(context, "notification_sound"),
                        audioAttributes
                );

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
            }

            // Both branches assign the description, so the null initializer is never what gets
            // set.
            notificationChannel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(notificationChannel);

        }
    }


    private static PendingIntent createDismissIntent(Context context, long activityRecognitionNotificationId){

        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.setAction("com.car.android.parking.locator.action.OPERATION_DISABLE_NOTIFICATIONS_ACTION");
        // The receiver has to read this exact key, and as a long, since a long is stored here.
        intent.putExtra("com.car.android.parking.locatorFROM_NOTIFICATION_ID", activityRecognitionNotificationId);

        // FLAG_IMMUTABLE exists from API 23, and from API 31 a mutability flag is required; below
        // 23 no flag is passed.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The request code keeps reminders with different ids apart, since extras do not count
        // when PendingIntents are matched and with flags 0 an existing match keeps its old id
        // extra. The cast keeps the low 32 bits: id 5000000000 becomes request code 705032704, the
        // same as id 705032704.
        return PendingIntent.getBroadcast(context, (int) activityRecognitionNotificationId, intent, flags);
    }

    private static PendingIntent createContentIntent(Context context, long activityRecognitionNotificationId, boolean needSaveLocation){
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows the start from a non-activity context, and CLEAR_TASK finishes the
        // existing task so MainActivity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK );
        // The request code is always 0, so this action string is what separates PendingIntents for
        // different ids, e.g. id 42 gives action 42; for an equal action, FLAG_UPDATE_CURRENT
        // overwrites the extras of the existing PendingIntent, including needSaveLocation.
        intent.setAction(String.valueOf(activityRecognitionNotificationId));
        intent.putExtra("com.car.android.parking.locator.OPEN_FROM_NOTIFICATION", true);
        intent.putExtra("com.car.android.parking.locator.FROM_NOTIFICATION_NEED_SAVE_LOCATION", needSaveLocation);

        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        return PendingIntent.getActivity(context, 0 , intent, flags);
    }

    /**
     * Reminders are posted under the int cast of their long id, so callers must pass that same
     * cast to remove one.
     */
    public static void cancelNotification(Context context, int id){
        NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Posts a reminder on the reminder channel, which createChannels(context, false) must have
     * created on API 26 and later, where the channel's sound, vibration and importance override
     * the builder's priority, vibrate and sound. A later call with the same id replaces the
     * earlier reminder, and auto-cancel removes it when tapped.
     */
    public static void showReminder(
            Context context, long activityRecognitionNotificationId, String title, String text, boolean needSaveLocation
    ){

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                DrawableIds.largeIcon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                "com.car.android.parking.locator.NOTIFICATION_ACTIVITY_RECOGNITION_CHANNEL_ID")
                .setSmallIcon(DrawableIds.smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory("reminder")
                .setGroup("com.car.android.parking.locator.GROUP_CAR_FIND_PARKING_NOTIFICATIONS")
                .setContentIntent(createContentIntent(context, activityRecognitionNotificationId, needSaveLocation))
                .addAction(DrawableIds.deleteIcon, context.getString(StringIds.notificationActionTurnOff), createDismissIntent(context, activityRecognitionNotificationId))
                .setAutoCancel(true);

        // The added action uses an intent equal to the content intent, so tapping it and tapping
        // the reminder resolve to one PendingIntent.
        if(needSaveLocation)
            builder.addAction(DrawableIds.snoozeIcon, context.getString(StringIds.notificationActionSaveLocation), createContentIntent(context, activityRecognitionNotificationId, needSaveLocation));

        /** if < android 8 **/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // Both settings default to true, so without saved preferences pre-Android 8 reminders
            // vibrate and play the sound.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            if (sp.getBoolean(
                    "vibration_setting_pre_oreo",
                    true
            )) {
                builder.setVibrate(vibrationPattern);
            } else {
                // A pattern made only of a zero delay has no vibrate segment, so the reminder does
                // not vibrate.
                builder.setVibrate(new long[]{0L});
            }

            // Passing null leaves the reminder without sound.
            builder.setSound(
                    sp.getBoolean("sound_setting_pre_oreo", true) ?
                            AppUtils.getRawResourceUri(
                                    context,
                                    "notification_sound"
                            ) : null
            );
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // The same int cast as the dismiss request code, so cancelNotification needs that value
        // too.
        notificationManagerCompat.notify(
                (int) activityRecognitionNotificationId,
                builder.build()
        );

        // Group summaries exist from API 24. The summary always takes notification id 0 and the
        // content intent for id 0 with needSaveLocation true, so a reminder posted with id 0 is
        // replaced by it, and that reminder's content PendingIntent, sharing action 0, gets
        // needSaveLocation set to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PendingIntent openMainPendingIntent = createContentIntent(context, 0, true);
            notificationManagerCompat.notify(
                    0,
                    new NotificationCompat.Builder(context, "com.car.android.parking.locator.NOTIFICATION_ACTIVITY_RECOGNITION_CHANNEL_ID")
                            .setSmallIcon(DrawableIds.smallIcon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(context.getString(StringIds.activityRecognitionChannelDescription))
                            .setContentText(context.getString(StringIds.activityRecognitionChannelDescription))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(
                                    context.getString(StringIds.activityRecognitionChannelDescription)))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory("reminder")
                            .setGroup("com.car.android.parking.locator.GROUP_CAR_FIND_PARKING_NOTIFICATIONS")
                            .setContentIntent(openMainPendingIntent)
                            .setGroupSummary(true)
                            .setAutoCancel(true)
                            .build()
            );
        }

    }
}
