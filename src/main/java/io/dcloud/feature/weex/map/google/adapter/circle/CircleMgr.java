/*
 * Draws the page's circles on one GoogleMap and owns the Circle handles it adds. Each setCircles
 * call builds the complete new set first and only then removes the previous one, so the old
 * circles stay visible until the new ones are on the map.
 */
package io.dcloud.feature.weex.map.google.adapter.circle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;

/**
 * Keeps the circles it has drawn so that the next setCircles replaces them.
 */
public class CircleMgr {
    private GoogleMap googleMap;
    private WXSDKInstance instance;
    /**
     * Holds only the circles from the latest call; other circles on the map are never touched.
     */
    private ArrayList<Circle> mCircleCaches = new ArrayList<>();

    public CircleMgr(GoogleMap googleMap, WXSDKInstance instance) {
        this.googleMap = googleMap;
        this.instance = instance;
    }

    /**
     * A null or empty array clears the circles; items without a centre are skipped.
     */
    public void setCircles(JSONArray circles) {
        ArrayList<Circle> list = new ArrayList<>();
        for (int i = 0; circles != null && i < circles.size(); i++) {
            JSONObject item = circles.getJSONObject(i);
            LatLng center = MapResourceUtils.crateLatLng(item);
            if (center == null) {
                continue;
            }
            // A missing radius or zIndex reads as 0. The radius is in metres, as CircleOptions
            // takes it.
            CircleOptions options = new CircleOptions().center(center).radius(item.getDoubleValue("radius")).zIndex(item.getFloatValue("zIndex"));
            if (item.containsKey("color")) {
                // Colours are optional; when absent, the CircleOptions defaults apply.
                options.strokeColor(MapResourceUtils.getColor(item.getString("color")));
            }
            if (item.containsKey("fillColor")) {
                options.fillColor(MapResourceUtils.getColor(item.getString("fillColor")));
            }
            if (item.containsKey("strokeWidth")) {
                // strokeWidth is in page units and is converted to screen pixels against the
                // instance's viewport width.
                options.strokeWidth(WXViewUtils.getRealSubPxByWidth(UniUtils.getFloat(item.get("strokeWidth")), instance.getInstanceViewPortWidthWithFloat()));
            }
            list.add(googleMap.addCircle(options));
        }
        // The old circles are removed only after the new ones have been added.
        for (Circle c : mCircleCaches) {
            c.remove();
        }
        mCircleCaches = list;
    }
}
