// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), which can't be had here: makes
// descriptors whose circle colour is the hue asked for, or a fixed colour for a drawable resource (the
// resource is not loaded).
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    /** Circle colour used for icons given as drawable resources. */
    private static final int RESOURCE_ICON_COLOR = 0xFF37474F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(RESOURCE_ICON_COLOR);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
    }
}
