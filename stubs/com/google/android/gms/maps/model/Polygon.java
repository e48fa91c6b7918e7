// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions o;
    private final List<Object> map;

    public Polygon(PolygonOptions options, List<Object> map) {
        this.o = options;
        this.map = map;
    }

    public List<LatLng> getPoints() { return o.getPoints(); }
    public int getStrokeColor() { return o.getStrokeColor(); }
    public int getFillColor() { return o.getFillColor(); }
    public void remove() { map.remove(this); }
}
