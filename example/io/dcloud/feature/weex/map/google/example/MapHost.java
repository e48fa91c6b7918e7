/*
 * Plays the page runtime around one UniGMapViewComponent under Robolectric. The constructor builds
 * the component from the page JSON, attaches its view to a set-up Activity, adds nested cover
 * views and, unless told otherwise, ends the show animation. Events the component fires reach the
 * overridden fireEvent, which records them in events and prints them for a printing host. Props
 * and JS methods are found by reflection over their annotations, with arguments converted by
 * fastjson to the declared parameter types. Every action that can post work is followed by
 * idle(0), so the looper is drained before the caller reads state().
 */
package io.dcloud.feature.weex.map.google.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.weex.extend.DCCoverViewComponent;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, as the page runtime plays it: builds the map component from a page's attrs,
 * styles and event names on an Activity, lays out its view, ends the frame's show animation, sets
 * props and calls methods by their annotated names, and records what reaches the page script.
 */
public class MapHost {
    /**
     * Used as the component's event set when the page JSON has no "events" key. An explicit list,
     * even an empty one, replaces it entirely.
     */
    private static final List<String> EVENTS = List.of("updated", "tap", "poitap", "regionchange", "markertap",
            "callouttap", "labeltap", "controltap", "userlocationchange", "anchorpointtap");
    /**
     * Built and taken through setup() at field initialisation, before the constructor body runs,
     * so the instance below is given a live Activity.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final UniSDKInstance instance;
    public final UniGMapViewComponent component;
    /** Each event the page received: {"event": type, "params": ...}. */
    public final List<JSONObject> events = new ArrayList<>();
    /**
     * True only for startPrinting. It gates output() for both events and callback results.
     */
    private final boolean print;

    private MapHost(JSONObject page, boolean print) {
        this.print = print;
        // The anonymous subclass catches every event delivered through fireEvent. ref is ignored,
        // so events from the map and from cover views are recorded alike.
        instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                JSONObject event = new JSONObject().fluentPut("event", type).fluentPut("params", params);
                events.add(event);
                output(event);
            }
        };
        JSONArray names = page.containsKey("events") ? page.getJSONArray("events") : new JSONArray(new ArrayList<>(EVENTS));
        // The parent is null because the map component is the root; its ref is "map".
        component = new UniGMapViewComponent(instance, null, data("map", page, names));
        // createView must run before getHostView. The host view then goes into the Activity's
        // content frame so that it is measured and laid out.
        component.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(component.getHostView());
        // Cover views nest one level. Entry i becomes a child of the map with ref "cover<i>", and
        // its "children" entries become children of that cover with ref "cover<i>_<j>", e.g.
        // cover1_0. Deeper "children" are not read.
        JSONArray coverViews = page.getJSONArray("coverViews");
        for (int i = 0; coverViews != null && i < coverViews.size(); i++) {
            JSONObject coverView = coverViews.getJSONObject(i);
            DCCoverViewComponent cover = addCoverView(component, "cover" + i, coverView);
            JSONArray children = coverView.getJSONArray("children");
            for (int j = 0; children != null && j < children.size(); j++) {
                addCoverView(cover, "cover" + i + "_" + j, children.getJSONObject(j));
            }
        }
        // Drains what creating and attaching posted before the show animation is ended.
        idle(0);
        // "shown": false leaves the frame's show animation running until the caller ends it.
        if (!Boolean.FALSE.equals(page.getBoolean("shown"))) {
            // getBoolean gives null for an absent key, and null is not Boolean.FALSE, so a page
            // without "shown" also ends the animation.
            instance.onShowAnimationEnd();
            idle(0);
        }
    }

    /**
     * Records events without printing them.
     */
    public static MapHost start(JSONObject page) {
        return new MapHost(page, false);
    }

    /** The same, printing each event and callback result as one JSON line. */
    public static MapHost startPrinting(JSONObject page) {
        return new MapHost(page, true);
    }

    /**
     * Missing attrs or styles become empty objects, and a null events array becomes an empty set,
     * so the component never receives null data. Duplicate event names collapse into one in the
     * set.
     */
    private AbsComponentData data(String ref, JSONObject page, JSONArray events) {
        JSONObject attrs = page.getJSONObject("attrs"), styles = page.getJSONObject("styles");
        return new AbsComponentData(ref, attrs == null ? new JSONObject() : attrs, styles == null ? new JSONObject() : styles,
                events == null ? new HashSet<>() : new HashSet<>(events.toJavaList(String.class)));
    }

    /**
     * Cover views get no event names. createView runs before addChild, and the cover is returned
     * so that its own children can be added under it.
     */
    private DCCoverViewComponent addCoverView(AbsVContainer parent, String ref, JSONObject page) {
        DCCoverViewComponent cover = new DCCoverViewComponent(instance, parent, data(ref, page, null));
        cover.createView();
        parent.addChild(cover, -1);
        return cover;
    }

    private void output(JSONObject line) {
        if (print) {
            System.out.println(line.toJSONString());
        }
    }

    public UniGoogleMapView mapView() {
        // The cast throws ClassCastException if the host view's first child is not a
        // UniGoogleMapView. Controls are looked for among the ImageView children instead.
        return (UniGoogleMapView) component.getHostView().getChildAt(0);
    }

    public GoogleMap map() {
        return mapView().getGoogleMap();
    }

    /** Runs what is due on the main looper after that much clock time. */
    public void idle(long ms) {
        // With 0, only tasks already due run. A larger value advances the paused looper's clock,
        // so posts delayed within that span run too.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Sets the prop through the component's @UniComponentProp setter of that name. */
    public void prop(String name, Object value) throws Exception {
        // getMethods includes inherited public methods. The first one whose annotation name
        // matches is used, and the value is converted to its first parameter's generic type.
        for (Method m : component.getClass().getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                // A null value is passed unconverted, so for a primitive parameter invoke throws
                // IllegalArgumentException.
                m.invoke(component, cast(value, m.getGenericParameterTypes()[0]));
                idle(0);
                return;
            }
        }
        throw new IllegalArgumentException("no prop " + name);
    }

    /** Calls the @UniJSMethod of that name with a callback; returns each result it gets, later ones too. */
    public List<Object> call(String name, Object... args) throws Exception {
        // The list stays referenced by the callback after call returns, so results delivered on
        // later looper runs are appended to the same list the caller holds.
        List<Object> results = new ArrayList<>();
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                results.add(data);
                output(new JSONObject().fluentPut("callback", name).fluentPut("result", data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Keep-alive and one-shot results are recorded the same way.
                invoke(data);
            }
        };
        for (Method m : component.getClass().getMethods()) {
            // Matching is by the Java method name; the annotation only marks which methods are
            // callable.
            if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)) {
                Type[] types = m.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Every UniJSCallback parameter receives the same callback. Other parameters
                    // take args by position, where i counts all parameters, callbacks included.
                    // For (JSONObject, UniJSCallback) with args [{...}], the object goes first and
                    // the callback second; extra args are dropped and missing ones become null.
                    values[i] = types[i] == UniJSCallback.class ? callback : cast(i < args.length ? args[i] : null, types[i]);
                }
                m.invoke(component, values);
                idle(0);
                // Only results delivered by the time the looper was drained are in the list at
                // this point.
                return results;
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    private static Object cast(Object value, Type type) {
        // fastjson's TypeUtils converts, e.g., a JSONObject to the declared bean or generic type,
        // or the text "3" to an int.
        return value == null ? null : TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /** Android answers the last permission request, granted or not, and the host tells PermissionUtil. */
    public void answerPermissions(boolean grant) {
        // Only the most recent request is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Denying grants nothing, so the permissions stay as they were; nothing is revoked.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result is reported either way, so a denied request still completes.
        PermissionUtil.onRequestPermissionsResult(request.requestCode);
        idle(0);
    }

    private static JSONArray point(LatLng l) {
        // [latitude, longitude] pairs keep the state output compact.
        return new JSONArray().fluentAdd(l.latitude).fluentAdd(l.longitude);
    }

    private static JSONArray points(List<LatLng> list) {
        JSONArray a = new JSONArray();
        list.forEach(l -> a.add(point(l)));
        return a;
    }

    private static String color(int c) {
        // Eight hex digits with alpha first, e.g. opaque red 0xFFFF0000 gives "#FFFF0000", unlike
        // the #RRGGBBAA the page writes.
        return String.format("#%08X", c);
    }

    /** The controls laid over the map, in order. */
    public List<View> controls() {
        // Children are read in child order, and the position in this list is what the clickControl
        // step indexes.
        List<View> controls = new ArrayList<>();
        for (int i = 0; i < component.getHostView().getChildCount(); i++) {
            if (component.getHostView().getChildAt(i) instanceof ImageView) {
                controls.add(component.getHostView().getChildAt(i));
            }
        }
        return controls;
    }

    /** What the map then shows. */
    public JSONObject state() {
        // Ordered JSONObjects keep the key order the same from run to run. Shapes are listed as
        // polylines, polygons, circles and then ground overlays.
        GoogleMap map = map();
        CameraPosition c = map.getCameraPosition();
        JSONObject s = new JSONObject(true);
        s.put("camera", new JSONObject(true).fluentPut("target", point(c.target)).fluentPut("zoom", c.zoom)
                .fluentPut("tilt", c.tilt).fluentPut("bearing", c.bearing).fluentPut("minZoom", map.getMinZoomLevel()).fluentPut("maxZoom", map.getMaxZoomLevel()));
        // UiSettings is turned into a JSON object by fastjson's bean conversion.
        s.put("map", new JSONObject(true).fluentPut("type", map.getMapType()).fluentPut("buildings", map.isBuildingsEnabled())
                .fluentPut("traffic", map.isTrafficEnabled()).fluentPut("indoor", map.isIndoorEnabled()).fluentPut("myLocation", map.isMyLocationEnabled())
                .fluentPut("ui", JSON.toJSON(map.getUiSettings())));
        JSONArray markers = new JSONArray();
        for (Marker m : map.getAll(Marker.class)) {
            // icon reads "default" when the marker has no bitmap, and otherwise gives its pixel
            // size, e.g. "80x80".
            markers.add(new JSONObject(true).fluentPut("position", point(m.getPosition())).fluentPut("title", m.getTitle())
                    .fluentPut("rotation", m.getRotation()).fluentPut("visible", m.isVisible()).fluentPut("infoWindow", m.isInfoWindowShown())
                    .fluentPut("icon", m.getIcon() == null || m.getIcon().getBitmap() == null ? "default"
                            : m.getIcon().getBitmap().getWidth() + "x" + m.getIcon().getBitmap().getHeight()));
        }
        s.put("markers", markers);
        JSONArray shapes = new JSONArray();
        // dashed is true whenever any stroke pattern is set, whatever the pattern is.
        map.getAll(Polyline.class).forEach(p -> shapes.add(new JSONObject(true).fluentPut("polyline", points(p.getPoints()))
                .fluentPut("color", color(p.getColor())).fluentPut("width", p.getWidth()).fluentPut("dashed", p.getPattern() != null)));
        map.getAll(Polygon.class).forEach(p -> shapes.add(new JSONObject(true).fluentPut("polygon", points(p.getPoints()))
                .fluentPut("strokeColor", color(p.getStrokeColor())).fluentPut("fillColor", color(p.getFillColor()))));
        map.getAll(Circle.class).forEach(p -> shapes.add(new JSONObject(true).fluentPut("circle", point(p.getCenter()))
                .fluentPut("radius", p.getRadius()).fluentPut("strokeColor", color(p.getStrokeColor())).fluentPut("fillColor", color(p.getFillColor()))));
        // A ground overlay is reported by its south-west and north-east corners.
        map.getAll(GroundOverlay.class).forEach(p -> shapes.add(new JSONObject(true).fluentPut("groundOverlay", points(List.of(p.getBounds().southwest, p.getBounds().northeast)))
                .fluentPut("transparency", p.getTransparency()).fluentPut("visible", p.isVisible())));
        s.put("shapes", shapes);
        JSONArray controls = new JSONArray();
        for (View v : controls()) {
            // Position and size are in pixels, as laid out after the last idle.
            controls.add(new JSONObject(true).fluentPut("left", v.getLeft()).fluentPut("top", v.getTop())
                    .fluentPut("width", v.getWidth()).fluentPut("height", v.getHeight()).fluentPut("clickable", v.isClickable()));
        }
        s.put("controls", controls);
        return s;
    }
}
