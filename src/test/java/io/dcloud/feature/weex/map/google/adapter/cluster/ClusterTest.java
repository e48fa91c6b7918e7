/*
 * Drives the map component's marker clustering through a MapHost page. Each test places markers at
 * chosen screen pixels of the current camera, so their on-screen distances are exact. It then
 * checks the markerClusterCreate payloads, the markers left on the map, and how zooming, tapping
 * and later addMarkers or removeMarkers calls redraw the groups. The helpers turn screen points
 * into coordinates and find a drawn marker by its exact position. The tests expect a cluster
 * marker to sit at its first item's position, so markerAt(first) finds the cluster while the items
 * are grouped.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.weex.map.google.example.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterTest {
    private MapHost h;

    /**
     * Every test that uses this gets a map 750 units high, centred on the same point, so pixel
     * layouts mean the same camera; clustering is switched on only after the map exists.
     */
    private void start(String cluster) throws Exception {
        h = MapHost.start(JSON.parseObject("{attrs:{latitude:39.9,longitude:116.4},styles:{height:750}}"));
        h.call("initMarkerCluster", JSON.parseObject(cluster));
    }

    /** A joinCluster marker at that screen point of the current camera. */
    private JSONObject at(int id, double x, double y) {
        // The int cast truncates fractional pixels, so a point such as 100 - 0.75 g lands on a
        // whole pixel before it is turned into coordinates.
        LatLng l = h.map().getProjection().fromScreenLocation(new Point((int) x, (int) y));
        return new JSONObject().fluentPut("id", id).fluentPut("latitude", l.latitude).fluentPut("longitude", l.longitude).fluentPut("joinCluster", true);
    }

    /** "clusterId:markerIds" of each cluster reported. */
    private static String clusters(Object result) {
        StringBuilder s = new StringBuilder();
        // Reads the clusters array of a markerClusterCreate payload; a payload without that array
        // makes the loop throw NullPointerException.
        for (Object o : ((JSONObject) result).getJSONArray("clusters")) {
            JSONObject c = (JSONObject) o;
            s.append(c.get("clusterId")).append(':').append(c.get("markerIds")).append(' ');
        }
        return s.toString().trim();
    }

    private Marker markerAt(JSONObject item) {
        LatLng l = new LatLng(item.getDoubleValue("latitude"), item.getDoubleValue("longitude"));
        // LatLng equality is exact, so this finds only a marker drawn at exactly the item's
        // coordinates; it returns null when there is none.
        return h.map().getAll(Marker.class).stream().filter(m -> m.getPosition().equals(l)).findFirst().orElse(null);
    }

    private static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    @Test
    public void groupsSplitsZoomsAndRedraws() throws Exception {
        start("{gridSize:75}");
        // Each call returns a list that receives that event's payloads, so size counts the firings
        // and last gives the newest.
        List<Object> created = h.call("on", "markerClusterCreate"), clicks = h.call("on", "markerClusterClick");
        JSONObject first = at(1, 150, 150);
        // Items 1-3 lie within 10 px of each other, while item 4 is about 212 px from item 1, well
        // beyond the 75-unit grid.
        h.prop("markers", new JSONArray(Arrays.asList(first, at(2, 160, 150), at(3, 150, 160), at(4, 300, 300))));
        assertEquals("1:[1,2,3]", clusters(last(created)));
        // One cluster marker for items 1-3, plus marker 4 on its own.
        assertEquals(2, h.map().getAll(Marker.class).size());
        assertEquals(40, markerAt(first).getIcon().getBitmap().getWidth());

        float zoom = h.map().getCameraPosition().zoom;
        h.map().gesture(CameraUpdateFactory.zoomTo(zoom + 2));
        // After zooming in two levels, all four items are expected to be drawn singly.
        assertEquals(4, h.map().getAll(Marker.class).size());
        h.map().gesture(CameraUpdateFactory.zoomTo(zoom));
        // Zooming back regroups the items and fires a second markerClusterCreate.
        assertEquals(2, created.size());

        // Tapping the cluster marker reports its ids and zooms the camera in far enough for the
        // items to be drawn apart.
        h.map().tapMarker(markerAt(first));
        assertEquals("[1,2,3]", ((JSONObject) last(clicks)).getString("markerIds"));
        assertTrue(h.map().getCameraPosition().zoom > zoom);
        assertEquals(4, h.map().getAll(Marker.class).size());
        // Marker 1 now sits where the cluster marker was, so this tap is a plain markertap and
        // does not count as a cluster click.
        h.map().tapMarker(markerAt(first));
        assertEquals(1, clicks.size());
        assertEquals(1, JSONPath.eval(last(h.events), "$.params.detail.markerId"));

        h.map().gesture(CameraUpdateFactory.zoomTo(zoom));
        // A marker carrying clusterId is not drawn itself; it sets the look of cluster 1, here its
        // title.
        h.call("addMarkers", JSON.parseObject("{markers:[{id:9,clusterId:1,title:'C',latitude:0,longitude:0}]}"));
        assertEquals("C", markerAt(first).getTitle());
        assertEquals(2, h.map().getAll(Marker.class).size());
        // With 2 and 3 removed, item 1 is alone and is expected to be drawn as its own untitled
        // marker instead of the cluster.
        h.call("removeMarkers", JSON.parseObject("{markerIds:[2,3]}"));
        assertEquals(2, h.map().getAll(Marker.class).size());
        assertEquals(null, markerAt(first).getTitle());
    }

    /** Markers added before initMarkerCluster get an overlay with default settings. */
    @Test
    public void clusterMarkersBeforeInit() throws Exception {
        h = MapHost.start(JSON.parseObject("{attrs:{latitude:39.9,longitude:116.4},styles:{height:750}}"));
        JSONArray markers = JSON.parseArray("[{id:9,clusterId:1,title:'C',latitude:0,longitude:0}]");
        // The clusterId entry and two joinCluster items 10 px apart go in one addMarkers call,
        // with no initMarkerCluster before it.
        markers.addAll(Arrays.asList(at(1, 150, 150), at(2, 160, 150)));
        assertEquals("success", JSONPath.eval(h.call("addMarkers", new JSONObject().fluentPut("markers", markers)), "$[0].type"));
        assertEquals("C", markerAt(markers.getJSONObject(1)).getTitle());
    }

    /** An item joins the first cluster whose first item is at most gridSize px away on screen. */
    @Test
    public void groupingRule() throws Exception {
        start("{gridSize:75,enableDefaultStyle:false}");
        List<Object> created = h.call("on", "markerClusterCreate");
        // g is the 75-unit gridSize in real pixels for a 750-wide design; the layout below is in
        // multiples of it.
        int g = WXViewUtils.getRealPxByWidth2(75, 750);
        h.prop("markers", new JSONArray(Arrays.asList(
                at(1, 100, 160), at(2, 100 + g, 160), // g from 1: joins
                at(3, 101 + g, 160), // g + 1 from 1 (1 from 2): starts cluster 2
                at(4, 101 + 2 * g, 160), // g from 3
                at(5, 100 + (g + 1) / 2, 160), // near both: the first
                at(6, 100 - 0.75 * g, 160 + 0.75 * g)))); // 1.06 g from 1
        // Item 3 starts a cluster although it is 1 px from item 2, so distance is measured to each
        // cluster's first item only. Item 5 is within g of both first items and joins the earlier
        // cluster. Item 6 is 0.75 g off on each axis, which is 0.75 × √2 ≈ 1.06 g in a straight
        // line, so it stays alone and is not reported.
        assertEquals("1:[1,2,5] 2:[3,4]", clusters(last(created)));
        // Draw order is cluster 1, cluster 2, then the lone item 6; with the default style off,
        // each cluster marker is titled with its item count.
        assertEquals("[3, 2, null]", Arrays.toString(h.map().getAll(Marker.class).stream().map(Marker::getTitle).toArray()));
    }
}
