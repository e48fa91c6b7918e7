/*
 * Turns page marker arrays into GoogleMapMarker objects, keeping the ones it draws in mMarkers by
 * id, and hands joinCluster or clusterId items to the map view's cluster overlay instead. Every
 * add first removes the same ids from both places, so an id lives in at most one of them. Lookups
 * by Google marker search both sets, so taps on markers, callouts and labels can be resolved. It
 * also animates markers along paths and draws custom callouts from a cover view's children.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.location.Location;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.extend.DCCoverViewComponent;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Keeps the page markers drawn here, by id. Markers that join a cluster are handed to the map
 * view's cluster overlay instead.
 */
public class MarkerMgr {
    private IGoogleMapMaker maker;
    /**
     * A linked map, so iteration, and with it lookup by Google marker, follows insertion order.
     */
    private LinkedHashMap<String, GoogleMapMarker> mMarkers = new LinkedHashMap<>();

    public MarkerMgr(IGoogleMapMaker maker) {
        this.maker = maker;
    }

    public void setMarkers(JSONArray markers) {
        // Clearing first makes setMarkers a full replacement; a null array just empties the map.
        clearMarkers();
        if (markers != null) {
            addMarkers(markers);
        }
    }

    /**
     * A marker whose id is already on the map replaces it.
     */
    public void addMarkers(JSONArray markers) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < markers.size(); i++) {
            ids.add(getId(markers.getJSONObject(i)));
        }
        // Removing all incoming ids before adding means a marker that moves from clustered to
        // plain, or back, leaves no stale copy in the other place.
        removeMarkers(ids);
        JSONArray cluster = new JSONArray();
        for (int i = 0; i < markers.size(); i++) {
            JSONObject item = markers.getJSONObject(i);
            if (item.getBooleanValue("joinCluster") || item.containsKey("clusterId")) {
                cluster.add(item);
            } else if (MapResourceUtils.crateLatLng(item) != null) {
                mMarkers.put(ids.getString(i), new GoogleMapMarker(maker, ids.getString(i), item));
                // A custom callout whose cover view is already there is drawn at once.
                updateMarkerCallout(ids.getString(i));
            }
        }
        if (cluster.size() > 0) {
            maker.getGoogleMapView().addCluster(cluster);
        }
    }

    /** The id in "id", else the item's hash; UniGoogleMapView.addCluster uses it too. */
    public static String getId(JSONObject item) {
        return item.containsKey("id") ? item.getString("id") : String.valueOf(item.hashCode());
    }

    public void removeMarkers(JSONArray ids) {
        for (int i = 0; i < ids.size(); i++) {
            GoogleMapMarker m = mMarkers.remove(ids.getString(i));
            if (m != null) {
                m.remove();
            }
        }
        // The cluster overlay gets every id too, since a marker may live there rather than here.
        maker.getGoogleMapView().removeCluster(ids);
    }

    public void clearMarkers() {
        for (GoogleMapMarker m : mMarkers.values()) {
            m.remove();
        }
        mMarkers.clear();
        maker.getGoogleMapView().clearCluster();
    }

    /** Markers drawn here, then those the cluster overlay drew. */
    private List<GoogleMapMarker> all() {
        List<GoogleMapMarker> list = new ArrayList<>(mMarkers.values());
        // Clustered markers are included so that taps on markers the overlay drew resolve as well;
        // only GoogleMapMarker instances are kept, and null means there are none.
        List<IUniMarker> clustered = maker.getGoogleMapView().getClusterAddMarkers();
        if (clustered != null) {
            for (IUniMarker m : clustered) {
                if (m instanceof GoogleMapMarker) {
                    list.add((GoogleMapMarker) m);
                }
            }
        }
        return list;
    }

    public GoogleMapMarker getMarker(Marker marker) {
        return find(marker, GoogleMapMarker::getMarker);
    }

    public GoogleMapMarker getCalloutToWXMarker(Marker marker) {
        return find(marker, GoogleMapMarker::getCalloutMarker);
    }

    public GoogleMapMarker getLabelToWXMarker(Marker marker) {
        return find(marker, GoogleMapMarker::getLabelMarker);
    }

    /** The page marker whose part (its marker, callout or label) that Google marker is. */
    private GoogleMapMarker find(Marker marker, Function<GoogleMapMarker, Marker> part) {
        for (GoogleMapMarker m : all()) {
            // Parts that are absent return null, which marker.equals never matches, so a marker
            // without a callout or label is passed over.
            if (marker.equals(part.apply(m))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Hides the shown BYCLICK callouts.
     */
    public void hideMarkerCallout() {
        for (GoogleMapMarker m : all()) {
            if (m.getCallout() != null && !m.getCallout().isAlwaysDisPlay()) {
                m.hideCallout();
            }
        }
    }

    public void translateMarker(JSONObject data, UniJSCallback callback) {
        // Only markers drawn here can move; clustered ones are not in mMarkers and fail.
        GoogleMapMarker m = mMarkers.get(data.getString("markerId"));
        LatLng to = MapResourceUtils.crateLatLng(data.getJSONObject("destination"));
        if (m == null || to == null) {
            result(callback, "fail");
            return;
        }
        List<LatLng> path = new ArrayList<>();
        path.add(m.getMarker().getPosition());
        path.add(to);
        move(m, path, data, callback);
    }

    public void moveAlongMarker(JSONObject data, UniJSCallback callback) {
        GoogleMapMarker m = mMarkers.get(data.getString("markerId"));
        ArrayList<LatLng> points = MapResourceUtils.crateLatLngs(data.getJSONArray("path"));
        if (m == null || points.isEmpty()) {
            result(callback, "fail");
            return;
        }
        // The marker's current position is put first so the first leg starts where it stands; a
        // path of three points gives three legs.
        points.add(0, m.getMarker().getPosition());
        move(m, points, data, callback);
    }

    /**
     * Moves the marker from point to point, each leg taking an equal share of the duration, turning
     * by "rotate" degrees over the whole way, or with autoRotate facing each leg's heading.
     */
    private void move(GoogleMapMarker m, List<LatLng> path, JSONObject data, UniJSCallback callback) {
        Marker marker = m.getMarker();
        float from = marker.getRotation();
        float rotate = data.getFloatValue("rotate");
        boolean autoRotate = data.getBooleanValue("autoRotate");
        // The animated value runs from 0 to legs; its integer part picks the leg and its fraction
        // the point along it, so with 3 legs the value 1.25 is a quarter of the way along the
        // second leg.
        int legs = path.size() - 1;
        ValueAnimator animator = ValueAnimator.ofFloat(0, legs);
        // The duration covers the whole path, 1000 ms by default, so legs of different lengths
        // move at different speeds.
        animator.setDuration(UniUtils.getInteger(data.get("duration"), 1000));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            // At the final value f equals legs, so the index is clamped to the last leg and t
            // becomes 1, which puts the marker on the end point.
            int i = Math.min((int) f, legs - 1);
            LatLng s = path.get(i), e = path.get(i + 1);
            float t = f - i;
            m.setPosition(new LatLng(s.latitude + (e.latitude - s.latitude) * t, s.longitude + (e.longitude - s.longitude) * t));
            if (autoRotate) {
                float[] r = new float[2];
                Location.distanceBetween(s.latitude, s.longitude, e.latitude, e.longitude, r);
                // distanceBetween puts the initial bearing in r[1], between -180 and 180; adding
                // 360 and taking the remainder maps it to 0 to 360, so -90 becomes 270.
                marker.setRotation((r[1] + 360) % 360);
            } else {
                // Rotation grows in step with progress over the whole path: rotate 90 over 2 legs
                // gives from + 45 at the end of the first leg.
                marker.setRotation(from + rotate * f / legs);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                result(callback, "success");
            }
        });
        animator.start();
    }

    private static void result(UniJSCallback callback, String type) {
        if (callback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", type);
            callback.invoke(params);
        }
    }

    /**
     * Draws the marker's custom callout from the callout cover view's child that carries its id.
     */
    public void updateMarkerCallout(String markerId) {
        String ref = maker.getGoogleMapView().getCoverViewCalloutComponetRef();
        GoogleMapMarker m = mMarkers.get(markerId);
        // Only a custom callout of a marker drawn here is drawn, and only when a callout cover
        // view exists; addMarkers calls this for every new marker, so most calls return here.
        if (ref == null || m == null || !m.isCustomCallout()) {
            return;
        }
        WXComponent c = maker.getInstance().getComponent(ref);
        if (c instanceof DCCoverViewComponent) {
            DCCoverViewComponent cover = (DCCoverViewComponent) c;
            for (int i = 0; i < cover.getChildCount(); i++) {
                WXComponent child = cover.getChild(i);
                // markerId is compared as text, so a number 5 matches the id "5"; every matching
                // child is drawn, and the last one wins.
                if (markerId.equals(String.valueOf(child.getAttrs().get("markerId")))) {
                    m.setCalloutView(child.getHostView());
                }
            }
        }
    }
}
