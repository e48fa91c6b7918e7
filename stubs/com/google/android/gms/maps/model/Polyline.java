// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions o;
    private final List<Object> map;

    public Polyline(PolylineOptions options, List<Object> map) {
        this.o = options;
        this.map = map;
    }

    public List<LatLng> getPoints() { return o.getPoints(); }
    public int getColor() { return o.getColor(); }
    public float getWidth() { return o.getWidth(); }
    public List<PatternItem> getPattern() { return o.getPattern(); }
    public void remove() { map.remove(this); }
}
