/*
 * Supplies marker code with the page instance, used for viewport sizes and components, and with
 * the map view.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;

/**
 * What the markers need of the map they are drawn on.
 */
public interface IGoogleMapMaker {
    WXSDKInstance getInstance();

    UniGoogleMapView getGoogleMapView();
}
