// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), which can't be had here: makes
// descriptors whose circle colour is the hue asked for, the average colour of a bitmap, or a fixed colour
// for a drawable resource (the resource is not loaded).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_ORANGE = 30f;
    public static final float HUE_YELLOW = 60f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_CYAN = 180f;
    public static final float HUE_AZURE = 210f;
    public static final float HUE_BLUE = 240f;
    public static final float HUE_VIOLET = 270f;
    public static final float HUE_MAGENTA = 300f;
    public static final float HUE_ROSE = 330f;

    /** Circle colour used for icons given as drawable resources. */
    private static final int RESOURCE_ICON_COLOR = 0xFF37474F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(RESOURCE_ICON_COLOR, "resource 0x" + Integer.toHexString(resourceId));
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1f, 1f}), "default marker hue " + hue);
    }

    /** The circle takes the average colour of the bitmap's non-transparent pixels (sampled on a grid). */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("image must not be null");
        int w = image.getWidth();
        int h = image.getHeight();
        int stepX = Math.max(1, w / 16);
        int stepY = Math.max(1, h / 16);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int c = image.getPixel(x, y);
                if (Color.alpha(c) < 128) continue;
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        int color = n == 0 ? RESOURCE_ICON_COLOR : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
        return new BitmapDescriptor(color, "bitmap " + w + "x" + h);
    }
}
