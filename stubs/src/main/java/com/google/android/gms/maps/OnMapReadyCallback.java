/* Stand-in for Google Maps (play-services-maps needs the Play services app): called with the ready map. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
