/*
 * Stand-in for Google Maps (play-services-maps needs the Play services app): camera moves to a point and
 * zoom, or to the Web-Mercator zoom that fits bounds into a viewport of 256-px tiles (density 1).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> {
            int w = width - 2 * padding;
            int h = height - 2 * padding;
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360;
            }
            double dx = lngSpan / 360 * 256;
            double dy = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
            double zoom = Math.min(log2(w / dx), log2(h / dy));
            return new CameraPosition(bounds.getCenter(), (float) zoom);
        });
    }

    /** World y in pixels at zoom 0 (256-px tile). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
