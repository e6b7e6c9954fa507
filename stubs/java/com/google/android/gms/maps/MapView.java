// Stand-in for Google Maps' MapView (play-services-maps), which needs Google Play services on a device
// (there the real one never calls onMapReady): a plain FrameLayout that draws its GoogleMap's polylines as
// lines and markers as small filled circles around the camera target, with +/- zoom buttons; a tap on a
// marker goes to the map's marker-click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Only taps and the zoom buttons change what this map shows: unlike the library's MapView there is
 * no drag panning or pinch zoom, and a touch that moves more than 24 dp is consumed without
 * effect. No map tiles are drawn, only the background colour under the shapes.
 */
public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Surface surface;
    private final LinearLayout zoomControls;
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        setBackgroundColor(0xFFEDE9E0);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1f));
        zoomControls.addView(zoomButton(context, "\u2212", -1f));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        int margin = (int) (8 * dp);
        lp.setMargins(margin, margin, margin, margin);
        addView(zoomControls, lp);

        // Unlike the library, where the map is ready only after onCreate is forwarded, each
        // MapView makes its own GoogleMap at construction; SupportMapFragment swaps in its
        // longer-lived one through attach.
        attach(new GoogleMap());
    }

    private Button zoomButton(Context context, String label, final float step) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(v -> {
            if (map != null) map.animateCamera(CameraUpdateFactory.zoomBy(step));
        });
        return b;
    }

    /** Delivers this view's GoogleMap to the callback on the main thread (posted). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) throw new NullPointerException("callback must not be null");
        final GoogleMap m = map;
        mainHandler.post(() -> callback.onMapReady(m));
    }

    // Lifecycle forwards the real MapView asks its host for; the stand-in has nothing to start or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    // ---- for the stand-in GoogleMap / SupportMapFragment ----

    void attach(GoogleMap m) {
        if (map != null) map.detach(this);
        map = m;
        m.attach(this);
    }

    void detach() {
        if (map != null) map.detach(this);
    }

    void refresh() {
        // Google Maps calls on the library's map must come from the main thread, which here is not
        // required: a change from another thread just posts this redraw to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            zoomControls.setVisibility(map.getUiSettings().isZoomControlsEnabled() ? VISIBLE : GONE);
            surface.invalidate();
        } else {
            mainHandler.post(this::refresh);
        }
    }

    /** The drawing and tapping surface under the zoom buttons. */
    private final class Surface extends View {
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float dp;
        private float downX;
        private float downY;

        Surface(Context context) {
            super(context);
            dp = getResources().getDisplayMetrics().density;
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeJoin(Paint.Join.ROUND);
            line.setStrokeCap(Paint.Cap.ROUND);
            fill.setStyle(Paint.Style.FILL);
            edge.setStyle(Paint.Style.STROKE);
            edge.setColor(Color.WHITE);
            edge.setStrokeWidth(1.5f * dp);
            text.setColor(Color.BLACK);
            text.setTextSize(12 * dp);
            text.setTextAlign(Paint.Align.CENTER);
            bubble.setColor(Color.WHITE);
        }

        private PointF at(CameraPosition cam, LatLng p) {
            return GoogleMap.project(cam, p, getWidth(), getHeight(), dp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (map == null) return;
            CameraPosition cam = map.getCameraPosition();
            for (Polyline pl : map.polylines()) {
                List<LatLng> pts = pl.getPoints();
                if (pts.size() < 2) continue;
                path.reset();
                for (int i = 0; i < pts.size(); i++) {
                    PointF s = at(cam, pts.get(i));
                    if (i == 0) path.moveTo(s.x, s.y);
                    else path.lineTo(s.x, s.y);
                }
                line.setColor(pl.getColor());
                line.setStrokeWidth(pl.getWidth());
                canvas.drawPath(path, line);
            }
            float r = 7 * dp;
            for (Marker m : map.markers()) {
                PointF s = at(cam, m.getPosition());
                fill.setColor(m.getIcon().getFillColor());
                canvas.drawCircle(s.x, s.y, r, fill);
                canvas.drawCircle(s.x, s.y, r, edge);
                if (m.getRotation() != 0f || m.isFlat()) {
                    // heading tick: degrees clockwise from north (flat) or from screen-up (not flat)
                    double a = Math.toRadians(m.getRotation() - (m.isFlat() ? cam.bearing : 0f));
                    fill.setStrokeWidth(2 * dp);
                    canvas.drawLine(s.x, s.y, (float) (s.x + Math.sin(a) * 2 * r), (float) (s.y - Math.cos(a) * 2 * r), fill);
                }
                String title = m.getTitle();
                if (m.isInfoWindowShown() && title != null && !title.isEmpty()) {
                    float tw = text.measureText(title);
                    float top = s.y - r - 22 * dp;
                    canvas.drawRect(s.x - tw / 2 - 6 * dp, top, s.x + tw / 2 + 6 * dp, s.y - r - 4 * dp, bubble);
                    canvas.drawText(title, s.x, s.y - r - 9 * dp, text);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (map == null) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    float slop = 24 * dp;
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) return true;
                    performClick();
                    // A marker counts as hit anywhere within a 24 dp circle around its position,
                    // rather than by the bounds of its icon as in the library.
                    Marker hit = markerAt(event.getX(), event.getY(), slop);
                    if (hit != null) map.markerTapped(hit);
                    else map.emptyTapped();
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /** Topmost (last added) marker within the radius of the point, if any. */
        private Marker markerAt(float x, float y, float radius) {
            CameraPosition cam = map.getCameraPosition();
            List<Marker> all = map.markers();
            for (int i = all.size() - 1; i >= 0; i--) {
                Marker m = all.get(i);
                PointF s = at(cam, m.getPosition());
                if (Math.hypot(s.x - x, s.y - y) <= radius) return m;
            }
            return null;
        }
    }
}
