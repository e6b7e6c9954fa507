// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), which can't be had here: makes
// camera updates; fitting bounds uses the stand-in map's own projection (see GoogleMap).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Fitted bounds get their zoom from a flat projection whose east-west degrees are scaled by the
 * cosine of the centre latitude, not from the Web Mercator projection the Google Maps SDK uses, so
 * the zoom chosen for the same bounds can differ from the library's.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing));
    }

    /** Centres on the bounds with the largest zoom that keeps them inside the map less padding (pixels). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(bounds, w, h, padding, d));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        LatLng center = bounds.getCenter();
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double availW = Math.max(1, width - 2 * padding);
        double availH = Math.max(1, height - 2 * padding);
        double zoom = GoogleMap.MAX_ZOOM;
        double lngPx = lngSpan * GoogleMap.longitudeShrink(center.latitude) * GoogleMap.pixelsPerDegree(0f, density);
        double latPx = latSpan * GoogleMap.pixelsPerDegree(0f, density);
        if (lngPx > 0) zoom = Math.min(zoom, Math.log(availW / lngPx) / Math.log(2));
        if (latPx > 0) zoom = Math.min(zoom, Math.log(availH / latPx) / Math.log(2));
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }
}
