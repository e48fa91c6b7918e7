/*
 * Callback through which listeners receive the multi-item clusters produced by each regrouping.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import java.util.List;

public interface OnClusterCreateListener {
    /** After each grouping: the clusters of more than one item, in clusterId order (may be empty). */
    void onClusterCreate(List<Cluster> clusters);
}
