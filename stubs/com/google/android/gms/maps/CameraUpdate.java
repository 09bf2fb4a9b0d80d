// Stand-in for Google Maps' CameraUpdate (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: where to look and how close. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
