// Stand-in for Google Maps' Polyline (play-services-maps), which can't be had here: a line kept by the
// stand-in GoogleMap; every change asks the map to redraw, remove() takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final Runnable onChange;
    private final Runnable onRemove;
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean geodesic;
    private boolean visible;
    private boolean removed;

    /**
     * Stand-in plumbing, used by {@link GoogleMap#addPolyline}: onChange is run after every change,
     * onRemove once when the line is removed.
     */
    public Polyline(String id, PolylineOptions options, Runnable onChange, Runnable onRemove) {
        this.id = id;
        this.onChange = onChange;
        this.onRemove = onRemove;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
        visible = options.isVisible();
    }

    private void changed() {
        if (!removed && onChange != null) onChange.run();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        if (onRemove != null) onRemove.run();
    }

    @Override
    public String toString() {
        return "Polyline{" + id + ", " + points.size() + " points}";
    }
}
