// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), which can't be had here: the stand-in
// map draws every marker as a small filled circle, so a descriptor only carries the circle's colour.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int fillColor;

    BitmapDescriptor(int fillColor) {
        this.fillColor = fillColor;
    }

    /** Stand-in only (not in the real API): the ARGB colour the stand-in map fills the marker circle with. */
    public int getFillColor() {
        return fillColor;
    }
}
