/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location), whose
 * client needs the Play services app on the device. Only the members this app calls; the work is
 * done over the platform LocationManager.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class ActivityTransitionEvent extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ActivityTransitionEvent> CREATOR = new Parcelable.Creator<>() {
        @Override
        public ActivityTransitionEvent createFromParcel(Parcel parcel) {
            return new ActivityTransitionEvent(parcel.readInt(), parcel.readInt(), parcel.readLong());
        }

        @Override
        public ActivityTransitionEvent[] newArray(int size) {
            return new ActivityTransitionEvent[size];
        }
    };

    private final int activityType;
    private final int transitionType;
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public long getElapsedRealTimeNanos() {
        return elapsedRealTimeNanos;
    }

    @Override
    public String toString() {
        return "ActivityType " + activityType + " TransitionType " + transitionType + " ElapsedRealTimeNanos "
                + elapsedRealTimeNanos;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the three fields in plain order, which createFromParcel reads back; the library
        // uses its own field-tagged safe-parcel layout.
        parcel.writeInt(activityType);
        parcel.writeInt(transitionType);
        parcel.writeLong(elapsedRealTimeNanos);
    }
}
