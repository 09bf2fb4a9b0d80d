// Stand-in for Google Maps' model.Marker (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps.model;

/** A marker on a map that draws nothing. */
public final class Marker {
    public void remove() {
    }
}
