// Stand-in for Google Maps' SupportMapFragment (play-services-maps), which needs Google Play services on a
// device (there the real one never calls onMapReady): a support Fragment whose view is the stand-in
// MapView; its one GoogleMap outlives view re-creation and is handed to getMapAsync callbacks (posted to
// the main thread) once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapView mapView;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.attach(map);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) mapView.detach();
        mapView = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) throw new NullPointerException("callback must not be null");
        waiting.add(callback);
        if (mapView != null) deliver();
    }

    private void deliver() {
        for (final OnMapReadyCallback cb : new ArrayList<>(waiting)) {
            mainHandler.post(() -> cb.onMapReady(map));
        }
        waiting.clear();
    }
}
