// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator with 256-pixel tiles over the map view's pixels, the camera target at its centre
 * (bearing and tilt are not drawn).
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.min(Math.max(Math.sin(Math.toRadians(latitude)), -0.9999), 0.9999);
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    static double longitude(double x, double zoom) {
        return x / (256 * Math.pow(2, zoom)) * 360 - 180;
    }

    static double latitude(double y, double zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (256 * Math.pow(2, zoom))))));
    }

    public Point toScreenLocation(LatLng latLng) {
        double zoom = camera.zoom;
        return new Point((int) Math.round(worldX(latLng.longitude, zoom) - worldX(camera.target.longitude, zoom) + width / 2.0),
                (int) Math.round(worldY(latLng.latitude, zoom) - worldY(camera.target.latitude, zoom) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double zoom = camera.zoom;
        return new LatLng(latitude(worldY(camera.target.latitude, zoom) + point.y - height / 2.0, zoom),
                longitude(worldX(camera.target.longitude, zoom) + point.x - width / 2.0, zoom));
    }

    public VisibleRegion getVisibleRegion() {
        // Only latLngBounds is filled, from the bottom-left and top-right screen corners; the
        // SDK's VisibleRegion also gives the four corner points.
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
