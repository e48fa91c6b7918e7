/*
 * Common view of a drawn page marker, so lookups and removal can treat the markers drawn directly
 * and the clustered ones alike.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import com.google.android.gms.maps.model.Marker;

/**
 * One page marker drawn on the map, by the marker manager or by the cluster overlay.
 */
public interface IUniMarker {
    String getId();

    Marker getMarker();

    /**
     * Takes the marker, with its callout and label, off the map.
     */
    void remove();
}
