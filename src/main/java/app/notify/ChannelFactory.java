/*
 * Builds a NotificationChannel from id, name and importance; NotificationHelper calls it only
 * inside its API 26 check.
 */
package app.notify;

import android.app.NotificationChannel;

public final class ChannelFactory {
    public static NotificationChannel createChannel(
            String id,
            CharSequence name,
            int importance
    ) {
        return new NotificationChannel(id, name, importance);
    }
}
