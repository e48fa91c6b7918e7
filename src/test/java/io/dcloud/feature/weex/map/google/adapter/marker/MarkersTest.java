/*
 * Checks how the map component turns marker data into map markers, through the markers prop and
 * the addMarkers, removeMarkers, translateMarker and moveAlong calls. Taps and timed animations
 * are driven through the map. Each marker's callout and label are separate markers drawn right
 * after it at the same position. The tests therefore index markers() in draw order: the marker,
 * then its callout, then its label. The host page has a callout cover view for marker id 1, sized
 * 100 by 40, which the custom callout test draws from.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.weex.map.google.example.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarkersTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh host and map.
     */
    private final MapHost h = MapHost.start(JSON.parseObject("{attrs:{latitude:39.9,longitude:116.4},coverViews:"
            + "[{attrs:{slot:'callout'},children:[{attrs:{markerId:'1'},styles:{width:100,height:40}}]}]}"));

    private List<Marker> markers() {
        return h.map().getAll(Marker.class);
    }

    private List<LatLng> positions() {
        return markers().stream().map(Marker::getPosition).toList();
    }

    private void markers(String json) throws Exception {
        h.prop("markers", JSON.parseArray(json));
    }

    private static Object type(List<Object> results) {
        // Call results arrive as maps; the last one delivered carries the success or fail type.
        return ((Map<?, ?>) results.get(results.size() - 1)).get("type");
    }

    private JSONObject lastEvent() {
        // JSON.toJSON turns the recorded event into a JSONObject, so it can be compared by equals
        // with a parsed literal.
        return (JSONObject) JSON.toJSON(h.events.get(h.events.size() - 1));
    }

    @Test
    public void markersPropDrawsMarkersCalloutsAndLabelsAndIsReplaced() throws Exception {
        markers("[{id:1,latitude:1,longitude:2,iconPath:'" + new File("example/marker.png").getAbsolutePath() + "',width:60,height:30,"
                + "callout:{content:'hi',display:'ALWAYS'},label:{content:'L'}},{id:2,latitude:3,longitude:4}]");
        List<Marker> m = markers();
        // Marker 1 gives three markers at (1, 2), namely itself, its callout and its label,
        // followed by marker 2.
        assertEquals(List.of(new LatLng(1, 2), new LatLng(1, 2), new LatLng(1, 2), new LatLng(3, 4)), positions());
        // The icon is scaled from 60 design units, not drawn at the image file's own size.
        assertEquals(WXViewUtils.getRealPxByWidth2(60, 750), m.get(0).getIcon().getBitmap().getWidth());
        // The ALWAYS callout is visible without a tap and is drawn as a real bitmap wider than 1
        // px.
        assertTrue(m.get(1).isVisible() && m.get(1).getIcon().getBitmap().getWidth() > 1);
        // Setting the prop again drops markers 1 and 2 together with their callout and label
        // markers.
        markers("[{id:3,latitude:5,longitude:6}]");
        assertEquals(List.of(new LatLng(5, 6)), positions());
    }

    @Test
    public void addMarkersClearsAndRemoveMarkersNeedsIds() throws Exception {
        h.call("addMarkers", JSON.parseObject("{markers:[{id:1,latitude:1,longitude:1},{id:2,latitude:2,longitude:2}]}"));
        assertEquals(2, markers().size());
        // clear:true removes markers 1 and 2 before marker 3 is added.
        assertEquals("success", type(h.call("addMarkers", JSON.parseObject("{clear:true,markers:[{id:3,latitude:3,longitude:3}]}"))));
        assertEquals(List.of(new LatLng(3, 3)), positions());
        assertEquals("success", type(h.call("removeMarkers", JSON.parseObject("{markerIds:[3]}"))));
        assertEquals(0, markers().size());
        // Without markerIds the call reports fail instead of removing anything.
        assertEquals("fail", type(h.call("removeMarkers", new JSONObject())));
    }

    @Test
    public void tapsFireEventsAndToggleTheCallout() throws Exception {
        markers("[{id:1,latitude:1,longitude:1,callout:{content:'c'},label:{content:'l'}}]");
        Marker marker = markers().get(0), callout = markers().get(1), label = markers().get(2);
        // A callout without display ALWAYS starts hidden until its marker is tapped.
        assertFalse(callout.isVisible());
        h.map().tapMarker(marker);
        assertEquals(JSON.parseObject("{event:'markertap',params:{detail:{markerId:1}}}"), lastEvent());
        assertTrue(callout.isVisible());
        h.map().tapMarker(callout);
        assertEquals("callouttap", lastEvent().get("event"));
        h.map().tapMarker(label);
        assertEquals(JSON.parseObject("{event:'labeltap',params:{detail:{markerId:1}}}"), lastEvent());
        // A second tap on the marker hides the callout again, so taps toggle it.
        h.map().tapMarker(marker);
        assertFalse(callout.isVisible());
    }

    @Test
    public void translateAndMoveAlongEndAtTheirDestination() throws Exception {
        markers("[{id:1,latitude:0,longitude:0,label:{content:'l'}}]");
        List<Object> r = h.call("translateMarker", JSON.parseObject("{markerId:1,destination:{latitude:1,longitude:1}}"));
        // Lets 1100 ms pass on the host so the animation has finished before positions are read.
        h.idle(1100);
        // The result list is checked only after the wait, so a success that arrives when the
        // animation ends still counts.
        assertEquals("success", type(r));
        // The label moves with its marker to the destination.
        assertEquals(List.of(new LatLng(1, 1), new LatLng(1, 1)), positions());
        r = h.call("moveAlong", JSON.parseObject("{markerId:1,path:[{latitude:2,longitude:1},{latitude:2,longitude:3}]}"));
        h.idle(1100);
        assertEquals("success", type(r));
        // moveAlong ends at the path's last point, (2, 3).
        assertEquals(List.of(new LatLng(2, 3), new LatLng(2, 3)), positions());
        // An unknown markerId reports fail without any wait.
        assertEquals("fail", type(h.call("translateMarker", JSON.parseObject("{markerId:9,destination:{latitude:1,longitude:1}}"))));
        assertEquals("fail", type(h.call("moveAlong", JSON.parseObject("{markerId:9,path:[{latitude:1,longitude:1}]}"))));
    }

    @Test
    public void customCalloutIsDrawnFromItsCoverView() throws Exception {
        markers("[{id:1,latitude:1,longitude:1,customCallout:{}}]");
        Marker callout = markers().get(1);
        // The callout bitmap takes the cover view's 100-unit width, scaled to real pixels, and is
        // shown without a tap.
        assertEquals(WXViewUtils.getRealPxByWidth2(100, 750), callout.getIcon().getBitmap().getWidth());
        assertTrue(callout.isVisible());
        // Shrinks the cover view's host view to 20 px directly. The update call maps markerId "1"
        // to that cover ref and must redraw the callout at the new width.
        h.instance.getComponent("cover0_0").getHostView().getLayoutParams().width = 20;
        h.component.update(Map.of("1", "cover0_0"));
        assertEquals(20, callout.getIcon().getBitmap().getWidth());
    }

    @Test
    public void sameIdReplacesAndATapHidesOtherCallouts() throws Exception {
        markers("[{id:1,latitude:1,longitude:1,callout:{content:'a'}},{id:2,latitude:1,longitude:9,callout:{content:'b'}}]");
        // Re-adding id 2 replaces marker 2 and its callout in place, so there are still four
        // markers and index 2 is now at longitude 5.
        h.call("addMarkers", JSON.parseObject("{markers:[{id:2,latitude:1,longitude:5,callout:{content:'b'}}]}"));
        List<Marker> m = markers();
        assertEquals(4, m.size());
        assertEquals(5, m.get(2).getPosition().longitude, 0);
        // The first tap opens callout 1; tapping marker 2 must close it while opening callout 2.
        h.map().tapMarker(m.get(0));
        h.map().tapMarker(m.get(2));
        assertFalse(m.get(1).isVisible());
        assertTrue(m.get(3).isVisible());
    }

    @Test
    public void rotateAddsDegreesAndAutoRotateFacesTheHeading() throws Exception {
        markers("[{id:1,latitude:0,longitude:0,rotate:10}]");
        // rotate on translateMarker is added to the marker's own 10 degrees, giving 40.
        h.call("translateMarker", JSON.parseObject("{markerId:1,destination:{latitude:0,longitude:1},rotate:30}"));
        h.idle(1100);
        assertEquals(40, markers().get(0).getRotation(), 0.01);
        // autoRotate turns the marker to its heading. Moving from (0, 1) to (0, 0) is due west,
        // which is 270 degrees clockwise from north.
        h.call("translateMarker", JSON.parseObject("{markerId:1,destination:{latitude:0,longitude:0},autoRotate:true}"));
        h.idle(1100);
        assertEquals(270, markers().get(0).getRotation(), 0.5);
    }
}
