// Stand-in for Google Maps' model.MarkerOptions (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Every setter here drops its argument.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
