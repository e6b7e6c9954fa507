// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), which can't be had here: told the
// GoogleMap once the stand-in MapView / SupportMapFragment has one to give.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
