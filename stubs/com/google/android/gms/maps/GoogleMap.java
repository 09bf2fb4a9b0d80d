// Stand-in for Google Maps' GoogleMap (play-services-maps is not in the served play-services line).
// Plain map stand-in: it draws nothing; it keeps its markers and camera, and delivers taps
// (performMapClick / performMyLocationButtonClick, as a user's touch would) to the listeners set.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private boolean myLocationEnabled;
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(Context context) {
        this.context = context;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known fix (GPS first, then network), or null when my-location is off. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers now on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** A tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on the my-location button; true when the listener consumed it. */
    public boolean performMyLocationButtonClick() {
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }
}
