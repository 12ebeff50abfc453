/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location), whose
 * client needs the Play services app on the device. Only the members this app calls; the work is
 * done over the platform LocationManager.
 */
package com.google.android.gms.location;

/**
 * A one-off location request: a fix at most maxUpdateAgeMillis old, waited for at most
 * durationMillis.
 */
public final class CurrentLocationRequest {
    final long durationMillis;
    final long maxUpdateAgeMillis;

    CurrentLocationRequest(long durationMillis, long maxUpdateAgeMillis) {
        this.durationMillis = durationMillis;
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
    }

    public static final class Builder {
        private long durationMillis = Long.MAX_VALUE;
        private long maxUpdateAgeMillis = 60000L;

        /**
         * Ignored here; the provider is GPS whatever the priority.
         */
        public Builder setPriority(int priority) {
            return this;
        }

        public Builder setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        /**
         * Ignored, so fixes are never coarsened.
         */
        public Builder setGranularity(int granularity) {
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            this.maxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(durationMillis, maxUpdateAgeMillis);
        }
    }
}
