/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location), whose
 * client needs the Play services app on the device. Only the members this app calls; the work is
 * done over the platform LocationManager.
 */
package com.google.android.gms.location;

public class ActivityTransition {
    private final int activityType;
    private final int transitionType;

    ActivityTransition(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public static class Builder {
        private int activityType;
        private int transitionType;

        public Builder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        /**
         * No check that both values were set, so unset ones stay 0, where the library's build
         * throws.
         */
        public ActivityTransition build() {
            return new ActivityTransition(activityType, transitionType);
        }
    }
}
