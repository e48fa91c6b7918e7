/*
 * Replaces the drawn polylines on each setPolyline call: it builds every new line and adds it to
 * the Google map, and only then removes the lines from the previous call and keeps the new list as
 * the cache. Each item gives the points, the color, a width in viewport units and whether the line
 * is dashed.
 */
package io.dcloud.feature.weex.map.google.adapter.polyline;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the lines it has drawn so that the next setPolyline replaces them.
 */
public class PolylineMgr {
    private GoogleMap googleMap;
    private WXSDKInstance instance;
    private ArrayList<Polyline> mPolylineCaches = new ArrayList<>();

    public PolylineMgr(GoogleMap googleMap, WXSDKInstance instance) {
        this.googleMap = googleMap;
        this.instance = instance;
    }

    /**
     * A null or empty array clears the lines; items without points are skipped.
     */
    public void setPolyline(JSONArray polylines) {
        ArrayList<Polyline> list = new ArrayList<>();
        for (int i = 0; polylines != null && i < polylines.size(); i++) {
            JSONObject item = polylines.getJSONObject(i);
            // Null items and items lacking points are skipped; a points array with entries that
            // fail to parse still draws, using the points crateLatLngs keeps.
            if (item == null || !item.containsKey("points")) {
                continue;
            }
            // zIndex defaults to 0 when absent, since getFloatValue gives 0 for a missing key.
            PolylineOptions options = new PolylineOptions().zIndex(item.getFloatValue("zIndex"))
                    .addAll(MapResourceUtils.crateLatLngs(item.getJSONArray("points")));
            if (item.containsKey("color")) {
                options.color(MapResourceUtils.getColor(item.getString("color")));
            }
            if (item.containsKey("width")) {
                // viewport units -> px, as PolygonMgr's strokeWidth
                options.width(WXViewUtils.getRealSubPxByWidth(UniUtils.getFloat(item.get("width")), instance.getInstanceViewPortWidthWithFloat()));
            }
            if (item.getBooleanValue("dottedLine")) {
                // Dashes of 20 and gaps of 10 in the map's px, not scaled by the viewport width.
                options.pattern(Arrays.asList(new Dash(20), new Gap(10)));
            }
            list.add(googleMap.addPolyline(options));
        }
        for (Polyline p : mPolylineCaches) {
            p.remove();
        }
        mPolylineCaches = list;
    }
}
