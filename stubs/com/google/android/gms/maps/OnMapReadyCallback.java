// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not in the served play-services line).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
