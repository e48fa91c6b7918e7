// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, settings, listeners and the objects drawn on the map. The user's hand and the
 * device are its tap, tapMarker, tapPoi, gesture, tapMyLocation and setLocation methods.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnPoiClickListener { void onPoiClick(PointOfInterest poi); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMyLocationClickListener { void onMyLocationClick(Location location); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final MapView view;
    private final List<Object> objects = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2, maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildings = true, traffic, indoor = true, myLocationEnabled;
    private Location location;
    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnPoiClickListener poiClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMyLocationClickListener myLocationClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    int width() { return view.getWidth(); }
    int height() { return view.getHeight(); }

    void loaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    public CameraPosition getCameraPosition() { return camera; }
    public Projection getProjection() { return new Projection(camera, width(), height()); }
    public UiSettings getUiSettings() { return uiSettings; }
    public float getMinZoomLevel() { return minZoom; }
    public float getMaxZoomLevel() { return maxZoom; }
    public int getMapType() { return mapType; }
    public boolean isBuildingsEnabled() { return buildings; }
    public boolean isTrafficEnabled() { return traffic; }
    public boolean isIndoorEnabled() { return indoor; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMapType(int type) { mapType = type; }
    public void setBuildingsEnabled(boolean enabled) { buildings = enabled; }
    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }
    public void setIndoorEnabled(boolean enabled) { indoor = enabled; }
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) { loadedCallback = callback; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    public void setOnPoiClickListener(OnPoiClickListener listener) { poiClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationChangeListener = listener; }
    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) { myLocationClickListener = listener; }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        camera = clamp(camera);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        camera = clamp(camera);
    }

    /**
     * Zoom within the preferences, tilt within 0-90, bearing within 0-360, as the SDK keeps them.
     */
    private CameraPosition clamp(CameraPosition c) {
        return new CameraPosition(c.target, Math.max(minZoom, Math.min(maxZoom, c.zoom)), Math.max(0, Math.min(90, c.tilt)), (c.bearing % 360 + 360) % 360);
    }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Ends at once: the move starts and the camera comes to rest within the call.
     */
    public void animateCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void move(CameraUpdate update, int reason) {
        CameraPosition next = clamp(update.target.apply(this));
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
        camera = next;
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    /**
     * Throws SecurityException without a location permission, as the SDK does.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocationEnabled ? location : null;
    }

    private <T> T add(T object) {
        objects.add(object);
        return object;
    }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(options, objects)); }
    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(options, objects)); }
    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(options, objects)); }
    public Circle addCircle(CircleOptions options) { return add(new Circle(options, objects)); }
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return add(new GroundOverlay(options, objects)); }

    public void clear() {
        objects.clear();
    }

    /**
     * The objects of that type on the map, in the order they were drawn.
     */
    public <T> List<T> getAll(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object o : objects) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    /**
     * The marker's icon on the screen: left, top, right, bottom.
     */
    private int[] iconRect(Marker marker) {
        Point p = getProjection().toScreenLocation(marker.getPosition());
        BitmapDescriptor icon = marker.getIcon();
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        int w = bitmap == null ? BitmapDescriptor.DEFAULT_WIDTH : bitmap.getWidth();
        int h = bitmap == null ? BitmapDescriptor.DEFAULT_HEIGHT : bitmap.getHeight();
        int left = Math.round(p.x - marker.getAnchorU() * w), top = Math.round(p.y - marker.getAnchorV() * h);
        return new int[]{left, top, left + w, top + h};
    }

    /**
     * A tap at a screen point: the topmost visible marker whose icon is under it gets the marker
     * click, and an unconsumed click shows its info window; with no marker there, the map click.
     */
    public void tap(Point point) {
        Marker hit = null;
        for (Marker m : getAll(Marker.class)) {
            int[] r = iconRect(m);
            if (m.isVisible() && point.x >= r[0] && point.x <= r[2] && point.y >= r[1] && point.y <= r[3]
                    && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                hit = m;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                // Unlike the Maps SDK, an unconsumed marker click here only shows the info window;
                // the SDK also moves the camera to centre the marker.
                hit.showInfoWindow();
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    /**
     * A tap on the middle of the marker's icon.
     */
    public void tapMarker(Marker marker) {
        int[] r = iconRect(marker);
        tap(new Point((r[0] + r[2]) / 2, (r[1] + r[3]) / 2));
    }

    public void tapPoi(PointOfInterest poi) {
        if (poiClickListener != null) {
            poiClickListener.onPoiClick(poi);
        }
    }

    /**
     * The user drags or zooms the map to where the update leads.
     */
    public void gesture(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_GESTURE);
    }

    public void tapMyLocation() {
        if (myLocationEnabled && location != null && myLocationClickListener != null) {
            myLocationClickListener.onMyLocationClick(location);
        }
    }

    /**
     * A location fix from the device.
     */
    public void setLocation(Location fix) {
        location = fix;
        if (myLocationEnabled && myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(fix);
        }
    }
}
