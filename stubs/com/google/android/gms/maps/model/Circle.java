// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions o;
    private final List<Object> map;

    public Circle(CircleOptions options, List<Object> map) {
        this.o = options;
        this.map = map;
    }

    public LatLng getCenter() { return o.getCenter(); }
    public double getRadius() { return o.getRadius(); }
    public int getStrokeColor() { return o.getStrokeColor(); }
    public int getFillColor() { return o.getFillColor(); }
    public void remove() { map.remove(this); }
}
