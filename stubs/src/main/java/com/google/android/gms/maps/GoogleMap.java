/*
 * Stand-in for Google Maps (play-services-maps needs the Play services app and Google's servers): a map
 * without tiles that keeps its max zoom, markers, polylines and camera. getMarkers() and getPolylines()
 * (not in the real API) give the live lists, in the order added.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private float maxZoom = 21f;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapLoadedCallback loadedCallback;

    GoogleMap() {
    }

    // Map type, traffic, indoor and buildings only change what the tiles show; this map draws none.
    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.target.apply(this);
        camera = new CameraPosition(next.target, Math.min(next.zoom, maxZoom));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Fires once, later on the main thread, as when the map has finished rendering. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            OnMapLoadedCallback pending = loadedCallback;
            loadedCallback = null;
            if (pending != null) {
                pending.onMapLoaded();
            }
        });
    }
}
