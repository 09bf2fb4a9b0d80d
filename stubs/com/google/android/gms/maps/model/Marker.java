// Stand-in for Google Maps' model.Marker (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; remove() takes it off that map. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }
}
