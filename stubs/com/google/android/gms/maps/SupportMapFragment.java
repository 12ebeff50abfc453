/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), a renderer that needs
 * Google Play services. Nothing is drawn: the map keeps its markers, polylines, camera, type,
 * padding and style, and hands marker clicks and drags to the listeners the app registers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain surface with the map's own my-location button (view id 2), which moves the camera to
 * the last known position when my-location is enabled.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    /**
     * Options are ignored here, unlike the Maps SDK, which applies them to the map it creates.
     */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            getView().post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        View myLocation = new View(inflater.getContext());
        myLocation.setId(2);
        myLocation.setOnClickListener(v -> moveToMyLocation());
        int size = (int) (40 * inflater.getContext().getResources().getDisplayMetrics().density);
        surface.addView(myLocation, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            view.post(() -> callback.onMapReady(map));
        }
        pending.clear();
    }

    private void moveToMyLocation() {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location last = map.isMyLocationEnabled() ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (last != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(last.getLatitude(), last.getLongitude()), map.getCameraPosition().zoom));
        }
    }
}
