/* Stand-in for Google Maps (play-services-maps needs the Play services app): a circle on the map (declared, never drawn here). */
package com.google.android.gms.maps.model;

public final class Circle {
}
