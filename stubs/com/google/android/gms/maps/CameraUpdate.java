// Stand-in for Google Maps' CameraUpdate (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps;

/** A camera move, which a map that draws nothing has no use for. */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
