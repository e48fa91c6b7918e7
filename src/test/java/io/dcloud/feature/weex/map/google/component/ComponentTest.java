/*
 * Exercises the map component end to end on a Robolectric host. It covers creation before and
 * after the show animation, attributes and props reaching the GoogleMap, location permission and
 * fixes, taps and camera moves turned into page events, and the query and action methods called
 * from the page. Each test builds its own host from a page description of attrs, styles and a
 * shown flag. With shown false the map is not created, which lets tests check that methods fail
 * before the map is ready. Call results come back as lists of maps; events are JSON objects in
 * h.events, newest last.
 */
package io.dcloud.feature.weex.map.google.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;

import io.dcloud.feature.weex.map.google.example.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    private static MapHost start(String page) {
        return MapHost.start(JSON.parseObject(page));
    }

    private static JSONObject last(MapHost h) {
        return h.events.get(h.events.size() - 1);
    }

    private static Object result(List<Object> results, String key) {
        // Each call must deliver exactly one result; none, or a second one, fails the test before
        // the key is read.
        assertEquals(1, results.size());
        return ((Map<?, ?>) results.get(0)).get(key);
    }

    @Test
    public void showsMapAfterShowAnimationWithDefaults() {
        // shown:false holds map creation back until the show animation ends.
        MapHost h = start("{attrs:{layerStyle:'style-1'},shown:false}");
        assertNull(h.map());
        int width = h.activity.getResources().getDisplayMetrics().widthPixels;
        // With no height style the view is 150 design units high: 150 × screen width / 750,
        // rounded, which is 216 px on a 1080 px wide screen.
        assertEquals(Math.round(150f * width / 750), h.component.getHostView().getHeight());
        // Before the map exists, the host view shows a fixed placeholder background colour.
        assertEquals(0xfff1f1f1, ((ColorDrawable) h.component.getHostView().getBackground()).getColor());
        h.instance.onShowAnimationEnd();
        // idle(0) runs the work posted by onShowAnimationEnd, which creates the map.
        h.idle(0);
        assertNotNull(h.map());
        assertEquals("updated", last(h).getString("event"));
        // layerStyle is passed on as the map ID in the MapView's options.
        assertEquals("style-1", h.mapView().getMapOptions().getMapId());
    }

    @Test
    public void centresOnAttrsAndKeepsTheOtherOnUpdate() {
        MapHost h = start("{attrs:{latitude:30,longitude:120}}");
        assertEquals(new LatLng(30, 120), h.map().getCameraPosition().target);
        // Only latitude changes; the longitude from the first attrs is kept.
        h.component.updateAttrs(JSON.parseObject("{latitude:31}"));
        assertEquals(new LatLng(31, 120), h.map().getCameraPosition().target);
    }

    @Test
    public void zoomPropsBoundTheScale() throws Exception {
        MapHost h = start("{}");
        h.prop("minScale", 5);
        // maxScale given as the string "15" is still taken as a number.
        h.prop("maxScale", "15");
        h.prop("scale", 18);
        assertEquals(5, h.map().getMinZoomLevel(), 0);
        // scale 18 ends at the maximum of 15, because the map clamps zoom to the preferences on
        // every move.
        assertEquals(15, h.map().getCameraPosition().zoom, 0);
    }

    @Test
    public void displayPropsAndSettingReachTheMap() throws Exception {
        MapHost h = start("{}");
        h.prop("rotate", 30);
        // As the assertions show, enable3D maps to buildings, enableOverlooking to tilt gestures
        // and enableSatellite to the hybrid map type.
        h.prop("enable3D", false);
        h.prop("showCompass", true);
        h.prop("enableOverlooking", true);
        h.prop("enableZoom", false);
        h.prop("enableRotate", true);
        h.prop("enableTraffic", true);
        h.prop("enableIndoorMap", true);
        h.prop("enableSatellite", true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, h.map().getMapType());
        // The setting object overrides earlier props: satellite off brings back MAP_TYPE_NORMAL,
        // skew becomes the tilt, and enableScroll turns scroll gestures off.
        h.prop("setting", JSON.parseObject("{enableSatellite:false,skew:20,enableScroll:false}"));
        GoogleMap map = h.map();
        assertEquals(30, map.getCameraPosition().bearing, 0);
        assertEquals(20, map.getCameraPosition().tilt, 0);
        assertFalse(map.isBuildingsEnabled());
        assertTrue(map.isTrafficEnabled() && map.isIndoorEnabled());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.getUiSettings().isCompassEnabled() && map.getUiSettings().isTiltGesturesEnabled() && map.getUiSettings().isRotateGesturesEnabled());
        assertFalse(map.getUiSettings().isZoomGesturesEnabled() || map.getUiSettings().isScrollGesturesEnabled());
    }

    @Test
    public void includePointsFitsTheCameraAndFailsBeforeTheMapIsReady() throws Exception {
        String points = "[{latitude:30,longitude:120},{latitude:30.1,longitude:120.2}]";
        // The 750-unit height gives the MapView a size; fitting bounds on a zero-sized map throws
        // IllegalStateException.
        MapHost h = start("{styles:{height:750}}");
        h.prop("includePoints", JSON.parseArray(points));
        Point sw = h.map().getProjection().toScreenLocation(new LatLng(30, 120));
        Point ne = h.map().getProjection().toScreenLocation(new LatLng(30.1, 120.2));
        int width = h.mapView().getWidth(), height = h.mapView().getHeight();
        // Fitted bounds touch one pair of opposite edges: left and right when the width limits the
        // zoom, otherwise top and bottom.
        assertTrue((sw.x == 0 && ne.x == width) || (ne.y == 0 && sw.y == height));
        // Neither corner may lie outside the view.
        assertTrue(sw.x >= 0 && ne.x <= width && ne.y >= 0 && sw.y <= height);
        // Moving away first means the includePoints call has to move the camera back.
        h.map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        List<Object> r = h.call("includePoints", JSON.parseObject("{points:" + points + ",padding:[30]}"));
        // The scale in the result is the zoom the camera ended at.
        assertEquals(h.map().getCameraPosition().zoom, (float) result(r, "scale"), 0);
        assertTrue(h.map().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(30.1, 120.2)));
        // Before the map exists, the call reports fail instead of fitting.
        assertEquals("fail", result(start("{shown:false}").call("includePoints", JSON.parseObject("{points:" + points + "}")), "type"));
    }

    @Test
    public void showLocationAsksPermissionThenReportsTheUser() throws Exception {
        MapHost h = start("{}");
        h.prop("showLocation", true);
        // The prop alone does not enable the location layer while the permission request is still
        // open.
        assertFalse(h.map().isMyLocationEnabled());
        // Granting the permission request turns the layer on.
        h.answerPermissions(true);
        assertTrue(h.map().isMyLocationEnabled());
        h.map().tapMarker(h.map().addMarker(new MarkerOptions().position(new LatLng(31.2, 121.5))));
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        h.map().setLocation(fix);
        // The same fix twice gives only one userlocationchange event, so an unchanged location is
        // not reported again.
        h.map().setLocation(fix);
        assertEquals(1, h.events.stream().filter(e -> e.getString("event").equals("userlocationchange")).count());
        assertEquals(31.2, last(h).getJSONObject("params").getDoubleValue("latitude"), 0);
        // A tap on the location dot reports anchorpointtap with the fix's coordinates.
        h.map().tapMyLocation();
        assertEquals("anchorpointtap", last(h).getString("event"));
        assertEquals(121.5, last(h).getJSONObject("params").getJSONObject("detail").getDoubleValue("longitude"), 0);
    }

    @Test
    public void tapsPoisAndRegionChangesReachThePage() throws Exception {
        MapHost h = start("{attrs:{latitude:30,longitude:120}}");
        // Taps the screen point of the centre; the reported latitude allows 1e-4 of error because
        // the point is rounded to whole pixels.
        h.map().tap(h.map().getProjection().toScreenLocation(new LatLng(30, 120)));
        assertEquals(30, last(h).getJSONObject("params").getJSONObject("detail").getDoubleValue("latitude"), 1e-4);
        h.map().tapPoi(new PointOfInterest(new LatLng(30, 120), "p1", "Museum"));
        assertEquals("Museum", last(h).getJSONObject("params").getJSONObject("detail").getString("name"));
        h.map().gesture(CameraUpdateFactory.newLatLng(new LatLng(30.1, 120)));
        // A pan gives two events: the second-to-last has type begin and causedBy drag, and the
        // last reports the end of the same drag.
        JSONObject begin = h.events.get(h.events.size() - 2).getJSONObject("params");
        assertEquals("begin drag", begin.getString("type") + " " + begin.getString("causedBy"));
        assertEquals("drag", last(h).getJSONObject("params").getString("causedBy"));
        // A zoom gesture is reported with causedBy scale.
        h.map().gesture(CameraUpdateFactory.zoomTo(10));
        assertEquals("scale", last(h).getJSONObject("params").getString("causedBy"));
        // A camera move made by a prop, not by the user, ends with causedBy update.
        h.prop("scale", 12);
        assertEquals("end update", last(h).getJSONObject("params").getString("type") + " " + last(h).getJSONObject("params").getString("causedBy"));
    }

    @Test
    public void queriesAnswerOnAReadyMapOnly() throws Exception {
        MapHost h = start("{attrs:{latitude:30,longitude:120}}");
        assertEquals(30.0, result(h.call("getCenterLocation"), "latitude"));
        LatLng northeast = (LatLng) result(h.call("getRegion"), "northeast");
        // The northeast corner of the visible region lies north and east of the centre.
        assertTrue(northeast.latitude > 30 && northeast.longitude > 120);
        // Without a scale prop the zoom is 16, and rotate and skew start at 0.
        assertEquals(16f, result(h.call("getScale"), "scale"));
        assertEquals(0f, result(h.call("getRotate"), "rotate"));
        assertEquals(0f, result(h.call("getSkew"), "skew"));
        // This host never shows its map, so every query must report fail.
        MapHost notReady = start("{shown:false}");
        for (String query : new String[]{"getCenterLocation", "getRegion", "getScale", "getRotate", "getSkew"}) {
            assertEquals(query, "fail", result(notReady.call(query), "type"));
        }
    }

    @Test
    public void moveToLocationGoesToCoordinatesOrTheUser() throws Exception {
        MapHost h = start("{}");
        // With no coordinates and no known user location, the call reports fail.
        assertEquals("fail", result(h.call("moveToLocation", new JSONObject()), "type"));
        h.call("moveToLocation", JSON.parseObject("{latitude:10,longitude:20}"));
        assertEquals(new LatLng(10, 20), h.map().getCameraPosition().target);
        // Once location is enabled and a fix arrives, a call with no arguments moves the camera to
        // the user.
        h.prop("showLocation", true);
        h.answerPermissions(true);
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        h.map().setLocation(fix);
        assertEquals("success", result(h.call("moveToLocation", new JSONObject()), "type"));
        assertEquals(new LatLng(31.2, 121.5), h.map().getCameraPosition().target);
    }

    @Test
    public void openMapAppNavigatesToCoordinatesOrDestination() throws Exception {
        MapHost h = start("{}");
        assertEquals("success", result(h.call("openMapApp", JSON.parseObject("{latitude:31.2,longitude:121.5}")), "type"));
        // Robolectric records started activities instead of launching them; this reads the one
        // just started.
        Intent intent = shadowOf(h.activity.getApplication()).getNextStartedActivity();
        // Coordinates go into a google.navigation URI, and the intent is aimed at the Google Maps
        // app package.
        assertEquals("google.navigation:q=31.2,121.5", intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        h.call("openMapApp", JSON.parseObject("{destination:'Shanghai'}"));
        assertEquals("google.navigation:q=Shanghai", shadowOf(h.activity.getApplication()).getNextStartedActivity().getData().toString());
        // An empty destination is refused with fail.
        assertEquals("fail", result(h.call("openMapApp", JSON.parseObject("{destination:''}")), "type"));
    }

    @Test
    public void activityLifecycleReachesTheMapView() {
        MapHost h = start("{}");
        // Pause and resume of the activity reach the MapView, and destroy destroys it.
        h.component.onActivityPause();
        assertFalse(h.mapView().isResumed());
        h.component.onActivityResume();
        assertTrue(h.mapView().isResumed());
        h.component.onActivityDestroy();
        assertTrue(h.mapView().isDestroyed());
    }
}
