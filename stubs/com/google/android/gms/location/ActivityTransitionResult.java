/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location), whose
 * client needs the Play services app on the device. Only the members this app calls; the work is
 * done over the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import java.util.List;

/**
 * The transitions delivered to the registered PendingIntent, carried as a serialized extra.
 */
public class ActivityTransitionResult extends AbstractSafeParcelable {
    private static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    public static final Parcelable.Creator<ActivityTransitionResult> CREATOR = new Parcelable.Creator<>() {
        @Override
        public ActivityTransitionResult createFromParcel(Parcel parcel) {
            return new ActivityTransitionResult(parcel.createTypedArrayList(ActivityTransitionEvent.CREATOR));
        }

        @Override
        public ActivityTransitionResult[] newArray(int size) {
            return new ActivityTransitionResult[size];
        }
    };

    private final List<ActivityTransitionEvent> events;

    public ActivityTransitionResult(List<ActivityTransitionEvent> events) {
        // Events are kept as given, with no null check or time-order check as in the library.
        this.events = events;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        return hasResult(intent) ? SafeParcelableSerializer.deserializeFromIntentExtra(intent, EXTRA, CREATOR) : null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return events;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Plain typed list, read back by CREATOR, not the library's tagged layout.
        parcel.writeTypedList(events);
    }
}
