/*
 * Stand-in for Google Maps (play-services-maps needs the Play services app): a latitude/longitude box;
 * the builder grows it towards whichever side keeps the longitude span smallest.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No check here that southwest.latitude is at most northeast.latitude; the Maps SDK's
     * constructor throws IllegalArgumentException when the south is north of the north.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (east < west) {
            east += 360;
        }
        return new LatLng(lat, (west + east) / 2);
    }

    private static boolean inLngRange(double west, double east, double lng) {
        return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!inLngRange(west, east, lng)) {
                // Degrees needed to reach lng by moving the west edge, or the east edge.
                double toWest = ((west - lng) % 360 + 360) % 360;
                double toEast = ((lng - east) % 360 + 360) % 360;
                if (toWest < toEast) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
