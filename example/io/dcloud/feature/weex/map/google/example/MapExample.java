/*
 * Reads a JSON document holding a "page" object and a "steps" array, builds a printing MapHost
 * from the page, then performs each step in order. Each step is echoed before it runs. An
 * exception is printed as an error line for that step and does not stop the run, so later steps
 * act on whatever state the failed one left. perform picks one action by the first key it
 * recognises, then drains the main looper so posted work settles before the next step. The map's
 * state is printed once after the last step.
 */
package io.dcloud.feature.weex.map.google.example;

import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;

import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The start: runs the map component on a JSON file of steps (-Dsteps=FILE, example/map.json by
 * default) and prints each event the page receives, each callback's result and the map's state.
 * Not named like a test, so only the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {

    @Test
    public void run() throws Exception {
        // The system property overrides the path. The whole file is parsed as one JSON object
        // first, so a malformed file fails before any step runs.
        JSONObject file = JSON.parseObject(Files.readString(Path.of(System.getProperty("steps", "example/map.json"))));
        MapHost host = MapHost.startPrinting(file.getJSONObject("page"));
        JSONArray steps = file.getJSONArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            // new JSONObject(true) keeps keys in insertion order, so the echo always reads
            // {"step":0,"do":{...}} with "step" first.
            System.out.println(new JSONObject(true).fluentPut("step", i).fluentPut("do", step).toJSONString());
            try {
                perform(host, step);
            } catch (Exception e) {
                // Steps that reach the component through reflection get its exception wrapped in
                // InvocationTargetException, so the cause is printed when there is one and the
                // exception itself otherwise.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println(new JSONObject().fluentPut("step", i).fluentPut("error", cause.toString()).toJSONString());
            }
        }
        // Printed even when some steps failed, showing where the run ended up.
        System.out.println(new JSONObject().fluentPut("state", host.state()).toJSONString());
    }

    /**
     * Keys are tested in the order below, so a step carrying both "prop" and "call" only sets the
     * prop. The map is fetched before dispatch, so even steps that do not touch it need the map
     * view to exist.
     */
    private static void perform(MapHost host, JSONObject step) throws Exception {
        GoogleMap map = host.map();
        if (step.containsKey("prop")) {
            host.prop(step.getString("prop"), step.get("value"));
        } else if (step.containsKey("call")) {
            JSONArray args = step.getJSONArray("args");
            // Without "args" an empty array is passed, and MapHost.call then gives null to every
            // parameter that is not the callback.
            host.call(step.getString("call"), args == null ? new Object[0] : args.toArray());
        } else if (step.containsKey("attrs")) {
            host.component.updateAttrs(step.getJSONObject("attrs"));
        } else if (step.containsKey("tap")) {
            // The coordinate is projected with the current camera, so the same latitude and
            // longitude land on different pixels after a zoom or drag.
            map.tap(map.getProjection().toScreenLocation(MapResourceUtils.crateLatLng(step.getJSONObject("tap"))));
        } else if (step.containsKey("tapMarker")) {
            // The index is into map.getAll(Marker.class), so it depends on that list's order. An
            // out-of-range index throws and is reported as this step's error.
            map.tapMarker(map.getAll(Marker.class).get(step.getIntValue("tapMarker")));
        } else if (step.containsKey("tapPoi")) {
            JSONObject poi = step.getJSONObject("tapPoi");
            map.tapPoi(new PointOfInterest(MapResourceUtils.crateLatLng(poi), poi.getString("placeId"), poi.getString("name")));
        } else if (step.containsKey("drag")) {
            // zoomTo sets an absolute zoom level, not a step relative to the current one.
            map.gesture(CameraUpdateFactory.newLatLng(MapResourceUtils.crateLatLng(step.getJSONObject("drag"))));
        } else if (step.containsKey("zoom")) {
            map.gesture(CameraUpdateFactory.zoomTo(step.getFloatValue("zoom")));
        } else if (step.containsKey("location")) {
            // Only latitude and longitude are set on the fix, under the provider name "gps".
            Location fix = new Location("gps");
            fix.setLatitude(step.getJSONObject("location").getDoubleValue("latitude"));
            fix.setLongitude(step.getJSONObject("location").getDoubleValue("longitude"));
            map.setLocation(fix);
        } else if (step.containsKey("tapMyLocation")) {
            map.tapMyLocation();
        } else if (step.containsKey("permission")) {
            host.answerPermissions(step.getBooleanValue("permission"));
        } else if (step.containsKey("clickControl")) {
            // The index counts only the ImageView children of the host view, in child order, as
            // MapHost.controls lists them.
            host.controls().get(step.getIntValue("clickControl")).performClick();
        } else if (step.containsKey("activity")) {
            switch (step.getString("activity")) {
                case "pause": host.component.onActivityPause(); break;
                case "resume": host.component.onActivityResume(); break;
                // Any value other than "pause" or "resume" destroys the component, not only
                // "destroy".
                default: host.component.onActivityDestroy();
            }
        } else if (step.containsKey("wait")) {
            // Moves the main looper clock forward by that many milliseconds, so delayed work
            // falling in that span runs.
            host.idle(step.getLongValue("wait"));
        } else if (step.containsKey("state")) {
            System.out.println(new JSONObject().fluentPut("state", host.state()).toJSONString());
        } else {
            throw new IllegalArgumentException("unknown step");
        }
        // Every step ends by running what is already due, so the events and callbacks it posted
        // are printed under this step.
        host.idle(0);
    }
}
