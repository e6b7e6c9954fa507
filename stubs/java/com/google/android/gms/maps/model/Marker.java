// Stand-in for Google Maps' Marker (play-services-maps), which can't be had here: a marker kept by the
// stand-in GoogleMap; every change asks the map to redraw, remove() takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final Runnable onChange;
    private final Runnable onRemove;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean flat;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * Stand-in plumbing, used by {@link GoogleMap#addMarker}: onChange is run after every change,
     * onRemove once when the marker is removed.
     */
    public Marker(MarkerOptions options, Runnable onChange, Runnable onRemove) {
        this.onChange = onChange;
        this.onRemove = onRemove;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
        flat = options.isFlat();
    }

    private void changed() {
        if (!removed && onChange != null) onChange.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in only (not in the real API): the icon the stand-in map takes the circle colour from. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public boolean isFlat() {
        return flat;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        infoWindowShown = false;
        if (onRemove != null) onRemove.run();
    }
}
