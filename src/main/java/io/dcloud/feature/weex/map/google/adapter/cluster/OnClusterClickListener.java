/*
 * Callback the cluster overlay uses to report a tap on the marker of a multi-item cluster.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.google.android.gms.maps.model.Marker;

public interface OnClusterClickListener {
    /** A tap on the marker of a cluster of more than one item. */
    void onClick(Marker marker, Cluster cluster);
}
