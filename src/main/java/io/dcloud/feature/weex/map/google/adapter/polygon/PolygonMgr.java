/*
 * Keeps the polygons drawn on a Google map in step with a JSON array. setPolygon builds options
 * from each entry, adds the resulting polygons to the map, then removes the ones cached from the
 * previous call and caches the new ones. The cache is the only shared state, and only polygons
 * added through setPolygon end up in it, so clearPolygon removes exactly those.
 */
package io.dcloud.feature.weex.map.google.adapter.polygon;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;

public class PolygonMgr {
        private GoogleMap googleMap;
        private WXSDKInstance instance;
        /**
         * Polygons this manager currently has on the map. clearPolygon empties it, and each
         * setPolygon call that adds at least one polygon refills it.
         */
        private ArrayList<Polygon> mPolygonCaches = new ArrayList<>();

        public PolygonMgr(GoogleMap googleMap, WXSDKInstance instance) {
            this.googleMap = googleMap;
            this.instance = instance;
        }

        /**
         * 设置多边形
         * @param polygons 多边形
         */
        public void setPolygon(JSONArray polygons) {
            ArrayList<Polygon> polygonList = new ArrayList<>();
            // Null or empty input removes every cached polygon and draws nothing new.
            if (polygons == null || polygons.size() <= 0) {
                clearPolygon();
                return;
            }
            for (int i = 0; i < polygons.size(); i++) {
                JSONObject item = polygons.getJSONObject(i);
                PolygonOptions p = createPolygonOptions(item);
                // Entries that are null or lack a points key give null options and are skipped. A
                // list made only of such entries still clears the old polygons below.
                if (p != null) {
                    Polygon polygon = googleMap.addPolygon(p);
                    polygonList.add(polygon);
                }
            }
            // Clearing runs after the new polygons have been added, so it removes only the
            // previous call's polygons. The new list is cached afterwards so the next call can
            // remove it.
            clearPolygon();
            if (polygonList.size() > 0) {
                mPolygonCaches.addAll(polygonList);
            }
        }

        /**
         * 创建多边形
         */
        private PolygonOptions createPolygonOptions(JSONObject item) {
            PolygonOptions options = null;
            if (item != null) {
                // Without points no options are built, so the caller drops the entry.
                if (!item.containsKey("points")) {
                    return options;
                }
                options = new PolygonOptions();
                JSONArray array = item.getJSONArray("points");
                options.addAll(MapResourceUtils.crateLatLngs(array));
                if (item.containsKey("strokeWidth")) {
                    float width = UniUtils.getFloat(item.get("strokeWidth"));
                    // The raw strokeWidth value is scaled to real pixels against the instance's
                    // viewport width before it reaches the map.
                    width = WXViewUtils.getRealSubPxByWidth(width, instance.getInstanceViewPortWidthWithFloat());
                    options.strokeWidth(width);
                }
                if (item.containsKey("strokeColor")) {
                    options.strokeColor(MapResourceUtils.getColor(item.getString("strokeColor")));
                }
                if (item.containsKey("fillColor")) {
                    options.fillColor(MapResourceUtils.getColor(item.getString("fillColor")));
                }
                if (item.containsKey("zIndex")) {
                    options.zIndex(item.getFloat("zIndex"));
                }
            }
            return options;
        }

        public void clearPolygon() {
            if (mPolygonCaches != null) {
                for (Polygon p : mPolygonCaches) {
                    p.remove();
                }
                mPolygonCaches.clear();
            }

        }
    }
