// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final GroundOverlayOptions o;
    private final List<Object> map;

    public GroundOverlay(GroundOverlayOptions options, List<Object> map) {
        this.o = options;
        this.map = map;
    }

    public void setImage(BitmapDescriptor image) { o.image(image); }
    public void setPositionFromBounds(LatLngBounds bounds) { o.positionFromBounds(bounds); }
    public void setTransparency(float transparency) { o.transparency(transparency); }
    public void setZIndex(float zIndex) { o.zIndex(zIndex); }
    public void setVisible(boolean visible) { o.visible(visible); }
    public LatLngBounds getBounds() { return o.getBounds(); }
    public float getTransparency() { return o.getTransparency(); }
    public boolean isVisible() { return o.isVisible(); }
    public void remove() { map.remove(this); }
}
