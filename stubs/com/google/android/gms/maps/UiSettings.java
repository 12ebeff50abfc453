/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), a renderer that needs
 * Google Play services. Nothing is drawn: the map keeps its markers, polylines, camera, type,
 * padding and style, and hands marker clicks and drags to the listeners the app registers.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * Empty here; the Maps SDK turns every map gesture on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
