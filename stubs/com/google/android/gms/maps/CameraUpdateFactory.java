// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(m -> { CameraPosition c = m.getCameraPosition(); return new CameraPosition(c.target, zoom, c.tilt, c.bearing); });
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(m -> { CameraPosition c = m.getCameraPosition(); return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing); });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(m -> { CameraPosition c = m.getCameraPosition(); return new CameraPosition(latLng, zoom, c.tilt, c.bearing); });
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(m -> position);
    }

    /**
     * Fits the bounds in the map's size less the padding on each side, flat and facing north.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(m -> {
            int width = m.width() - 2 * padding, height = m.height() - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0");
            }
            double x1 = Projection.worldX(bounds.southwest.longitude, 0), x2 = Projection.worldX(bounds.northeast.longitude, 0);
            double y1 = Projection.worldY(bounds.southwest.latitude, 0), y2 = Projection.worldY(bounds.northeast.latitude, 0);
            double zoom = Math.min(Math.log(width / (x2 - x1)), Math.log(height / (y1 - y2))) / Math.log(2);
            LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2, 0), Projection.longitude((x1 + x2) / 2, 0));
            // The zoom is capped at a fixed 21 here, while the SDK limits it to the map's own
            // maximum zoom level, which can differ by map type.
            return new CameraPosition(center, (float) Math.min(zoom, 21), 0, 0);
        });
    }
}
