// Stand-in for Google Maps' GoogleMap (play-services-maps), which needs Google Play services on a device:
// keeps the markers, polylines and camera it is given and has the stand-in MapView draw them plainly
// (equirectangular projection around the camera target, 256 * 2^zoom dp per 360 degrees).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        /** True when the click was handled; false lets the map centre on the marker and show its title. */
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this::changed);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private OnMarkerClickListener markerClickListener;
    private CancelableCallback runningAnimation;
    private MapView view;

    /** Made by the stand-in MapView / SupportMapFragment; public so a test can hand one to onMapReady. */
    public GoogleMap() {
    }

    // ---- shapes ----

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions - a position is required");
        }
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options, this::changed, () -> {
            markers.remove(made[0]);
            changed();
        });
        markers.add(made[0]);
        changed();
        return made[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] made = new Polyline[1];
        made[0] = new Polyline(options, () -> {
            polylines.remove(made[0]);
            changed();
        });
        polylines.add(made[0]);
        changed();
        return made[0];
    }

    /** Removes every marker and polyline. */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
        for (Polyline p : new ArrayList<>(polylines)) p.remove();
        changed();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 1000, callback);
    }

    /**
     * The camera takes the new position at once (nothing is tweened); the callback's onFinish is posted
     * to the main thread, and onCancel is called instead if another camera change comes first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive: " + durationMs);
        cancelAnimation();
        apply(update);
        if (callback == null) return;
        runningAnimation = callback;
        mainHandler.post(() -> {
            if (runningAnimation == callback) {
                runningAnimation = null;
                callback.onFinish();
            }
        });
    }

    private void cancelAnimation() {
        CancelableCallback running = runningAnimation;
        runningAnimation = null;
        if (running != null) running.onCancel();
    }

    private void apply(CameraUpdate update) {
        int w = 0, h = 0;
        float density;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            w = view.getWidth();
            h = view.getHeight();
            density = view.getResources().getDisplayMetrics().density;
        } else {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
            density = dm.density;
        }
        CameraPosition next = update.applyTo(camera, w, h, density);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        changed();
    }

    // ---- settings and listeners ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // ---- for the stand-in MapView ----

    void attach(MapView v) {
        view = v;
        changed();
    }

    void detach(MapView v) {
        if (view == v) view = null;
    }

    List<Marker> markers() {
        return new ArrayList<>(markers);
    }

    List<Polyline> polylines() {
        return new ArrayList<>(polylines);
    }

    /** A tap on a marker: the listener first; unless it handles it, centre on the marker and show its title. */
    void markerTapped(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) return;
        for (Marker m : markers) if (m != marker && m.isInfoWindowShown()) m.hideInfoWindow();
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    void emptyTapped() {
        for (Marker m : new ArrayList<>(markers)) if (m.isInfoWindowShown()) m.hideInfoWindow();
    }

    private void changed() {
        MapView v = view;
        if (v != null) v.refresh();
    }

    // ---- projection, shared with CameraUpdateFactory ----

    static double pixelsPerDegree(float zoom, float density) {
        return 256.0 * Math.pow(2.0, zoom) / 360.0 * density;
    }

    /** East-west degrees are shorter away from the equator; never let the factor reach 0. */
    static double longitudeShrink(double latitude) {
        return Math.max(0.01, Math.cos(Math.toRadians(latitude)));
    }

    /** Screen point of a position for a map of the given size, camera target at the centre, bearing up. */
    static PointF project(CameraPosition cam, LatLng p, int width, int height, float density) {
        double k = pixelsPerDegree(cam.zoom, density);
        double dLng = p.longitude - cam.target.longitude;
        if (dLng >= 180.0) dLng -= 360.0;
        if (dLng < -180.0) dLng += 360.0;
        double dx = dLng * longitudeShrink(cam.target.latitude) * k;
        double dy = -(p.latitude - cam.target.latitude) * k;
        double a = Math.toRadians(-cam.bearing);
        double x = dx * Math.cos(a) - dy * Math.sin(a);
        double y = dx * Math.sin(a) + dy * Math.cos(a);
        return new PointF((float) (width / 2.0 + x), (float) (height / 2.0 + y));
    }
}
