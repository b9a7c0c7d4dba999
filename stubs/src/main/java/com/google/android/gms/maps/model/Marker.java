/* Stand-in for Google Maps (play-services-maps needs the Play services app): a marker on a GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> owner;
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.title = options.getTitle();
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /** Nothing is drawn here, so there is no info window to show. */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
