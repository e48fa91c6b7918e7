/*
 * Keeps one page marker's data for a cluster and, when asked, draws it as a marker at a given
 * centre. draw works on a copy and sets only latitude and longitude on it, so the stored item
 * keeps its own coordinates and every call starts from the same data.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IGoogleMapMaker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;

/**
 * A page marker with a clusterId: the cluster with that id is drawn as this marker (its icon,
 * callout and label) at the cluster's centre instead of the default style.
 */
public class CustomClusterRender {
    final String clusterId;
    private final String markerId;
    private final JSONObject item;

    public CustomClusterRender(String clusterId, String markerId, JSONObject item) {
        this.clusterId = clusterId;
        this.markerId = markerId;
        this.item = item;
    }

    IUniMarker draw(IGoogleMapMaker maker, LatLng center) {
        // Drawing from a copy leaves the stored item's position untouched, so the same render can
        // be drawn again at another centre.
        JSONObject at = (JSONObject) item.clone();
        at.put("latitude", center.latitude);
        at.put("longitude", center.longitude);
        return new GoogleMapMarker(maker, markerId, at);
    }
}
