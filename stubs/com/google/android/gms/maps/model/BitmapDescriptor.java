// Stand-in for Google Maps' model.BitmapDescriptor (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps.model;

/** A marker image; the stand-in knows only the hue of the default marker. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
