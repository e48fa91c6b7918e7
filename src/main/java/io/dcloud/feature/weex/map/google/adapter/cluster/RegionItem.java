/*
 * Holds, in final fields, a page marker's id and position together with its raw JSON, so
 * clustering can group by position and still draw the marker from its data.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

public class RegionItem implements ClusterItem {
    private final String id;
    private final LatLng position;
    private final JSONObject item;

    public RegionItem(String id, LatLng position, JSONObject item) {
        this.id = id;
        this.position = position;
        this.item = item;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public JSONObject getItem() {
        return item;
    }
}
