/* Stand-in for Google Maps (play-services-maps needs the Play services app): a marker image, a drawable id or a Bitmap. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable id, or 0 for a Bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The Bitmap, or null for a drawable id. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
