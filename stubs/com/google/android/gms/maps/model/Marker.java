// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions o;
    private final List<Object> map;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Object> map) {
        this.o = options;
        this.map = map;
    }

    public void setPosition(LatLng position) { o.position(position); }
    public void setIcon(BitmapDescriptor icon) { o.icon(icon); }
    public void setRotation(float rotation) { o.rotation(rotation); }
    public void setZIndex(float zIndex) { o.zIndex(zIndex); }
    public void setVisible(boolean visible) { o.visible(visible); }
    public void setAnchor(float u, float v) { o.anchor(u, v); }
    public LatLng getPosition() { return o.getPosition(); }
    public BitmapDescriptor getIcon() { return o.getIcon(); }
    public String getTitle() { return o.getTitle(); }
    public float getRotation() { return o.getRotation(); }
    public float getZIndex() { return o.getZIndex(); }
    public boolean isVisible() { return o.isVisible(); }
    public float getAnchorU() { return o.getAnchorU(); }
    public float getAnchorV() { return o.getAnchorV(); }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    /**
     * A marker without a title has no info window.
     */
    public void showInfoWindow() { infoWindowShown = o.getTitle() != null; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public void remove() { map.remove(this); }
}
