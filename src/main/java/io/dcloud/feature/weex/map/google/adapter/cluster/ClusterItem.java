/*
 * The view ClusterOverlay needs of a page marker: an id for replacing and removing it, the
 * position to group by, and the JSON to draw it from.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

/**
 * One page marker that joins the clusters.
 */
public interface ClusterItem {
    String getId();

    LatLng getPosition();

    /** The page's marker JSON, drawn as the item's own marker while it stands alone. */
    JSONObject getItem();
}
