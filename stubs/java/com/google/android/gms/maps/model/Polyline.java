// Stand-in for Google Maps' Polyline (play-services-maps), which can't be had here: a line kept by the
// stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Runnable onRemove;
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean removed;

    /**
     * Stand-in plumbing, used by {@link GoogleMap#addPolyline}: onRemove is run once when the line is
     * removed.
     */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        if (onRemove != null) onRemove.run();
    }
}
