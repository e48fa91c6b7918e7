/*
 * Holds one group built by ClusterOverlay: its items, the screen point they are measured from, the
 * id the overlay assigns and the marker that shows the group.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import android.graphics.Point;

import com.google.android.gms.maps.model.Marker;

import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of items of one grouping. Its centre is its first item's position (and screen point),
 * which is what the later items are measured against. Only clusters of more than one item get an
 * id: "1", "2", ... in the order the grouping started them; every grouping numbers afresh.
 */
public class Cluster {
    final List<ClusterItem> items = new ArrayList<>();
    final Point point;
    String id;
    /** The drawn cluster marker, and the page marker that draws it when a custom renderer does. */
    Marker marker;
    /**
     * Set only when a custom renderer drew the cluster; remove() then removes that page marker
     * instead of the bare map marker.
     */
    IUniMarker custom;

    Cluster(ClusterItem first, Point point) {
        this.point = point;
        items.add(first);
    }

    void remove() {
        if (custom != null) {
            custom.remove();
        } else {
            // The overlay calls remove() only on clusters that got a marker.
            marker.remove();
        }
    }
}
