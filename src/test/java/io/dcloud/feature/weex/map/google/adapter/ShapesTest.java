/*
 * Robolectric tests that drive a MapHost with page props and method calls, then read back what
 * reached the Google map or which events fired. They check that polylines, circles and polygons
 * carry the given points, colors and widths and are replaced by the next prop value. They also
 * check that a clickable control fires controltap, that ground overlays go through add, update and
 * remove, and how colors and point lists are parsed.
 */
package io.dcloud.feature.weex.map.google.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.weex.map.google.example.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShapesTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own host
     * centred on these coordinates.
     */
    private final MapHost h = MapHost.start(JSON.parseObject("{attrs:{latitude:39.9,longitude:116.4}}"));
    private final String png = new File("example/marker.png").getAbsolutePath();

    @Test
    public void shapesReachTheMapAndAreReplaced() throws Exception {
        h.prop("polyline", JSON.parseArray("[{points:[{latitude:1,longitude:2},{latitude:3,longitude:4}],color:'#FF0000',width:10,dottedLine:true}]"));
        // The second circle has only a radius and no position, and the count of 1 below shows that
        // it is skipped.
        h.prop("circles", JSON.parseArray("[{latitude:1,longitude:2,radius:50,color:'#00FF00',fillColor:'#0000FF80'},{radius:9}]"));
        h.prop("polygons", JSON.parseArray("[{points:[{latitude:0,longitude:0},{latitude:1,longitude:0},{latitude:0,longitude:1}],strokeColor:'#112233',fillColor:'#445566'}]"));
        Polyline l = h.map().getAll(Polyline.class).get(0);
        assertEquals(List.of(new LatLng(1, 2), new LatLng(3, 4)), l.getPoints());
        assertEquals(Color.RED, l.getColor());
        // Width 10 is expected after the getRealSubPxByWidth conversion, the same one PolylineMgr
        // applies.
        assertEquals(WXViewUtils.getRealSubPxByWidth(10, 750), l.getWidth(), 0.01);
        assertEquals(2, l.getPattern().size());
        Circle c = h.map().getAll(Circle.class).get(0);
        assertEquals(new LatLng(1, 2), c.getCenter());
        assertEquals(50, c.getRadius(), 0);
        assertEquals(Color.GREEN, c.getStrokeColor());
        // fillColor #0000FF80 is read as RGBA, so the trailing 80 becomes the alpha in 0x800000FF.
        assertEquals(0x800000FF, c.getFillColor());
        assertEquals(1, h.map().getAll(Circle.class).size());
        Polygon p = h.map().getAll(Polygon.class).get(0);
        assertEquals(3, p.getPoints().size());
        assertEquals(0xFF112233, p.getStrokeColor());
        assertEquals(0xFF445566, p.getFillColor());

        // Replacing the polyline with one point and clearing circles with null and polygons with
        // an empty array leaves a single line, the new one.
        h.prop("polyline", JSON.parseArray("[{points:[{latitude:5,longitude:6}]}]"));
        h.prop("circles", null);
        h.prop("polygons", JSON.parseArray("[]"));
        assertEquals(List.of(new LatLng(5, 6)), h.map().getAll(Polyline.class).get(0).getPoints());
        assertEquals(1, h.map().getAll(Polyline.class).size() + h.map().getAll(Circle.class).size() + h.map().getAll(Polygon.class).size());
    }

    @Test
    public void clickableControlFiresControltap() throws Exception {
        h.prop("controls", JSON.parseArray("[{id:7,iconPath:'" + png + "',clickable:true,position:{left:10,top:20,width:40,height:40}}]"));
        // The control is expected as the host view's last child, added after the map.
        View control = h.component.getHostView().getChildAt(h.component.getHostView().getChildCount() - 1);
        assertTrue(control instanceof ImageView && control.performClick());
        // The numeric id 7 is expected back unchanged as controlId in the event detail.
        assertEquals(JSON.parseObject("{event:'controltap',params:{detail:{controlId:7}}}"), JSON.toJSON(h.events.get(h.events.size() - 1)));
    }

    @Test
    public void groundOverlaysAreAddedUpdatedAndRemoved() throws Exception {
        String bounds = "bounds:{southwest:{latitude:39,longitude:116},northeast:{latitude:40,longitude:117}}";
        assertEquals("success", type(h.call("addGroundOverlay", JSON.parseObject("{id:'g',src:'" + png + "'," + bounds + ",opacity:0.25}"))));
        GroundOverlay g = h.map().getAll(GroundOverlay.class).get(0);
        assertEquals(new LatLng(39, 116), g.getBounds().southwest);
        assertEquals(0.75, g.getTransparency(), 0.001);
        // An update without src or bounds succeeds and changes only opacity and visibility.
        assertEquals("success", type(h.call("updateGroundOverlay", JSON.parseObject("{id:'g',opacity:1,visible:false}"))));
        assertEquals(0, g.getTransparency(), 0.001);
        assertFalse(g.isVisible());
        assertEquals("success", type(h.call("removeGroundOverlay", JSON.parseObject("{id:'g'}"))));
        assertEquals(0, h.map().getAll(GroundOverlay.class).size());
        // Once removed, the id is unknown, so a later update fails.
        assertEquals("fail", type(h.call("updateGroundOverlay", JSON.parseObject("{id:'g',opacity:1}"))));
    }

    @Test
    public void colourAndPointParsing() {
        assertEquals(Color.rgb(0x11, 0x22, 0x33), MapResourceUtils.getColor("#112233"));
        assertEquals(Color.argb(0x80, 0x11, 0x22, 0x33), MapResourceUtils.getColor("#11223380"));
        // A string that does not parse as a color is expected to give black.
        assertEquals(Color.BLACK, MapResourceUtils.getColor("blue-ish"));
        // Only the first entry survives: a non-numeric latitude, a missing longitude and a bare
        // number are all dropped.
        assertEquals(List.of(new LatLng(1, 2)), MapResourceUtils.crateLatLngs(
                JSON.parseArray("[{latitude:1,longitude:2},{latitude:'x',longitude:2},{latitude:3},5]")));
        // A null array gives an empty list rather than null.
        assertTrue(MapResourceUtils.crateLatLngs(null).isEmpty());
    }

    /**
     * Reads the type from the first result sent to the callback.
     */
    private static Object type(List<Object> results) {
        return ((Map<?, ?>) results.get(0)).get("type");
    }
}
