/* Stand-in for Google Maps (play-services-maps needs the Play services app): the map's UI switches. */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /** Nothing is drawn here, so there are no zoom controls to show. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
