// Stand-in for Google Maps' model.BitmapDescriptor (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps.model;

/** A marker image. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
