/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), a renderer that needs
 * Google Play services. Nothing is drawn: the map keeps its markers, polylines, camera, type,
 * padding and style, and hands marker clicks and drags to the listeners the app registers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        // No clamping to the map's zoom range, unlike the SDK.
        return new CameraUpdate(camera -> new CameraPosition(camera.target, camera.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, camera.zoom - 1));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(latLng, zoom));
    }
}
