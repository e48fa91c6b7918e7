/*
 * Adds, changes and removes ground overlays on the Google map, keeps them in mOverlays by the
 * page's id, and reports each outcome to an optional callback as type success or fail with a
 * message. An add checks the id, image and bounds before touching the map and first removes any
 * overlay that has the same id. An update changes only the fields present. Opacity, zIndex and
 * visible are applied by one shared helper after the image and bounds.
 */
package io.dcloud.feature.weex.map.google.adapter.ground;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ground overlays by the page's id.
 */
public class GroundMgr {
    private GoogleMap googleMap;
    private HashMap<String, GroundOverlay> mOverlays = new HashMap<>();

    public GroundMgr(GoogleMap googleMap, WXSDKInstance instance) {
        this.googleMap = googleMap;
    }

    /**
     * An overlay with the same id is replaced.
     */
    public void addGroundOverlay(JSONObject data, UniJSCallback callback) {
        String id = data.getString("id");
        Bitmap bitmap = MapResourceUtils.loadBitmap(data.getString("src"), 0, 0);
        LatLngBounds bounds = getBounds(data);
        if (id == null || bitmap == null || bounds == null) {
            result(callback, "Parameter exception");
            return;
        }
        // A null callback keeps the replacement silent, so only this add's result reaches the
        // page.
        removeGroundOverlay(id, null);
        GroundOverlay overlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap)).positionFromBounds(bounds));
        mOverlays.put(id, overlay);
        update(overlay, data);
        result(callback, null);
    }

    // only the fields given change; nothing when src or bounds is unusable
    public void updateGroundOverlay(JSONObject data, UniJSCallback callback) {
        GroundOverlay overlay = mOverlays.get(data.getString("id"));
        Bitmap bitmap = MapResourceUtils.loadBitmap(data.getString("src"), 0, 0);
        LatLngBounds bounds = getBounds(data);
        // A missing src or bounds key is allowed and leaves that part as it is, but a key whose
        // value fails to load or parse fails the whole update before anything changes.
        if (overlay == null || (bitmap == null && data.containsKey("src")) || (bounds == null && data.containsKey("bounds"))) {
            result(callback, "Parameter exception");
            return;
        }
        if (bitmap != null) {
            overlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        if (bounds != null) {
            overlay.setPositionFromBounds(bounds);
        }
        update(overlay, data);
        result(callback, null);
    }

    public void removeGroundOverlay(String id, UniJSCallback callback) {
        GroundOverlay overlay = mOverlays.remove(id);
        if (overlay != null) {
            overlay.remove();
        }
        // An unknown id is reported as a failure, but only when a callback is given.
        result(callback, overlay == null ? "Unknown id" : null);
    }

    private void update(GroundOverlay overlay, JSONObject data) {
        if (data.containsKey("opacity")) {
            // The page gives opacity and the map takes transparency: opacity 0.25 becomes
            // transparency 0.75, as the test checks.
            overlay.setTransparency(1 - data.getFloatValue("opacity"));
        }
        if (data.containsKey("zIndex")) {
            overlay.setZIndex(data.getFloatValue("zIndex"));
        }
        if (data.containsKey("visible")) {
            overlay.setVisible(data.getBooleanValue("visible"));
        }
    }

    // null unless both corners read and southwest is not north of northeast
    private LatLngBounds getBounds(JSONObject data) {
        JSONObject b = data.getJSONObject("bounds");
        LatLng sw = b == null ? null : MapResourceUtils.crateLatLng(b.getJSONObject("southwest"));
        LatLng ne = b == null ? null : MapResourceUtils.crateLatLng(b.getJSONObject("northeast"));
        // LatLngBounds rejects a southwest latitude above the northeast one, so that case returns
        // null here and becomes a parameter error instead.
        return sw == null || ne == null || sw.latitude > ne.latitude ? null : new LatLngBounds(sw, ne);
    }

    private void result(UniJSCallback callback, String msg) {
        if (callback != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", msg == null ? "success" : "fail");
            params.put("msg", msg);
            callback.invoke(params);
        }
    }
}
