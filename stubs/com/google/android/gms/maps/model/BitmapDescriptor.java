// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An icon: its bitmap, or null for the default marker of DEFAULT_WIDTH x DEFAULT_HEIGHT pixels.
 */
public final class BitmapDescriptor {
    public static final int DEFAULT_WIDTH = 27, DEFAULT_HEIGHT = 43;
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The SDK's BitmapDescriptor is opaque and offers no getter for its bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
