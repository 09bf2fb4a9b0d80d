// Stand-in for Google Maps' model.BitmapDescriptorFactory (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_MAGENTA = 300.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
