/*
 * Weex/uni-app container component that hosts a Google map view inside a MapLayout and relays the
 * page's properties, JS methods and Activity lifecycle to that view. The constructor fills in a
 * default background and height. It also registers a one-time listener, so the map is only
 * requested asynchronously once the frame view's show animation has ended or the frame is already
 * shown. Property setters and the query methods check that the map view exists and answer JS
 * callbacks with a map whose type is success or fail. fireEventMapEvent turns named map events
 * into page events, and showing the user's location first asks for location permissions on Android
 * M and above.
 */
package io.dcloud.feature.weex.map.google.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.dom.UniCSSConstants;
import io.dcloud.feature.uniapp.layout.UniContentBoxMeasurement;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;
import io.dcloud.feature.uniapp.utils.UniViewUtils;
import io.dcloud.feature.weex.adapter.IWeexMap;
import io.dcloud.feature.weex.extend.DCCoverViewComponent;
import io.dcloud.feature.weex.extend.IDCCoverViewUpdate;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.ui.MapLayout;

import java.util.HashMap;
import java.util.Map;

public class UniGMapViewComponent extends UniVContainer<FrameLayout> implements IWeexMap, IDCCoverViewUpdate {

    private UniGoogleMapView mMapView;

    /**
     * Written into the styles as backgroundColor when the page sets none.
     */
    private String defBackgroundColor = "#f1f1f1";
    /**
     * Request code passed with the location permission request.
     */
    private static final int REQUEST_CODE_MAPVIEW = 11224;
    /**
     * Construction time in milliseconds; the updated event reports the time elapsed since then.
     */
    private long mLoadTime = 0;
    /**
     * Container returned as the host view. The map view is added to it as a full-size child.
     */
    private FrameLayout mMapContainer;

    public UniGMapViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
        mLoadTime = System.currentTimeMillis();
        if (!componentData.getStyles().containsKey("backgroundColor")) {
            componentData.getStyles().put("backgroundColor", defBackgroundColor);
        }
        // Without a flex style, the height falls back to 150 viewport units converted to real
        // pixels. The measurement uses it whenever layout leaves the height undefined; a defined
        // height is kept as given.
        if (!componentData.getStyles().containsKey("flex")) {
            mDefHeight = UniViewUtils.getRealPxByWidth(150, getInstance().getInstanceViewPortWidthWithFloat());
            setContentBoxMeasurement(new UniContentBoxMeasurement() {

                @Override
                public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                    if (UniCSSConstants.isUndefined(height)) {
                        height = mDefHeight;
                    }
                    mMeasureHeight = height;
                }

                @Override
                public void layoutBefore() {

                }

                @Override
                public void layoutAfter(float computedWidth, float computedHeight) {

                }
            });
        }
        // The map is loaded lazily. This listener fires when the show animation ends, sets the
        // flag so a later createMap loads at once, requests the map if the view already exists,
        // and then unregisters itself so it runs only once.
        getInstance().addFrameViewEventListener(new WXSDKInstance.FrameViewEventListener() {
            @Override
            public void onShowAnimationEnd() {
                isShowAnimationEnd = true;
                if (mMapView != null) {
                    mMapView.getGoogleMapAsync();
                }
                getInstance().removeFrameViewEventListener(this);
            }
        });

    }

    /**
     * Default height in real pixels; it is set only when the style has no flex.
     */
    private float mDefHeight = 0;


    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // The container must exist before createMap runs, because createMap does nothing while it
        // is null.
        mMapContainer = new MapLayout(context);
        createMap();
        return mMapContainer;
    }

    /**
     * Set when the frame view's show animation has ended. createMap reads it to choose between
     * loading the map now and leaving that to the listener.
     */
    private boolean isShowAnimationEnd = false;

    private void createMap() {
        if (mMapContainer != null) {
            // An index of -1 appends the map. If the container already has children, the map goes
            // in at index 0, drawn beneath them, so views added earlier stay on top.
            int index = -1;
            if (mMapContainer.getChildCount() > 0) {
                index = 0;
            }
            String mapId = null;
            // A non-empty layerStyle attribute is passed as the Google map ID. Otherwise the map
            // view is built with default options.
            if (getAttrs().containsKey("layerStyle")) {
                mapId = getAttrs().get("layerStyle").toString();
                if (!PdrUtil.isEmpty(mapId)) {
                    GoogleMapOptions options = new GoogleMapOptions().mapId(mapId);
                    mMapView = new UniGoogleMapView(getContext(), options,this);
                }
            }
            if (mMapView==null) mMapView = new UniGoogleMapView(getContext(), this);
            mMapContainer.addView(mMapView, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The first center comes from the latitude and longitude attributes and is applied
            // without animation.
            mMapView.setCenter(getAttrs().get("latitude"), getAttrs().get("longitude"), false);
            // The map is loaded now only if the animation has ended or the frame is already
            // showing. Otherwise the constructor's listener loads it later.
            if (isShowAnimationEnd || getInstance().isFrameViewShow()) {
                if (mMapView != null) {
                    mMapView.getGoogleMapAsync();
                }
            }
        }
    }

    @Override
    public void updateAttrs(Map<String, Object> attrs) {
        super.updateAttrs(attrs);
        // The superclass stores the new attributes first. A change to either coordinate then
        // re-centres from the merged attributes, so a missing coordinate keeps its old value.
        if (attrs.containsKey("longitude") || attrs.containsKey("latitude")) {
            if (mMapView != null) {
                mMapView.setCenter(getAttrs().get("latitude"), getAttrs().get("longitude"), false);
            }
        }
    }

    /**
     * Each property setter below does nothing if the map view does not exist yet; the value is not
     * kept for later. scale is applied as the zoom level.
     */
    @UniComponentProp(name = "scale")
    public void setScale(float scale) {
        if (mMapView != null) {
            mMapView.setZoomLevel(scale);
        }
    }

    @UniComponentProp(name = "minScale")
    public void setMinScale(String scale) {
        if (mMapView != null) {
            mMapView.setMinZoom(scale);
        }
    }

    @UniComponentProp(name = "maxScale")
    public void setMaxScale(String scale) {
        if (mMapView != null) {
            mMapView.setMaxZoom(scale);
        }
    }

    @UniComponentProp(name = "markers")
    public void setMarkers(JSONArray markers) {
        if (mMapView != null) {
            mMapView.setMarkers(markers);
        }
    }

    @UniComponentProp(name = "polyline")
    public void setPolyline(JSONArray polylines) throws Exception {
        if (mMapView != null) {
            mMapView.setPolyline(polylines);
        }
    }

    @UniComponentProp(name = "circles")
    public void setCircles(JSONArray circles) throws Exception {
        if (mMapView != null) {
            mMapView.setCircles(circles);
        }
    }

    @UniComponentProp(name = "controls")
    public void setControls(JSONArray controls) throws Exception {
        if (mMapView != null) {
            mMapView.setControls(controls);
        }
    }

    @UniComponentProp(name = "includePoints")
    public void setincludePoints(JSONArray points) {
        if (mMapView != null) {
            // The includePoints property fits the points with a padding of 0. The includePoints JS
            // method defaults to 20 instead.
            mMapView.setincludePoints(points, 0);
        }
    }

    /**
     * Both fine and coarse location are checked and requested together.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @UniComponentProp(name = "showLocation")
    public void showMyLocation(boolean isShow) {
        if (mMapView != null) {
            // If the permissions are not yet held, requestPermissions starts an asynchronous
            // request and returns false. Location is switched off for now, and the grant callback
            // calls showMyLocation(true) again.
            if (isShow && requestPermissions()) {
                mMapView.setMyLocation(isShow);
            } else {
                mMapView.setMyLocation(false);
            }
        }
    }

    @UniComponentProp(name = "polygons")
    public void setPolygon(JSONArray polygons) {
        if (mMapView != null) {
            mMapView.setPolygon(polygons);
        }
    }

    @UniComponentProp(name = "rotate")
    public void setRotate(float rotate) {
        if (mMapView != null) {
            mMapView.setRotate(rotate);
        }
    }

    @UniComponentProp(name = "skew")
    public void setSkew(float skew) {
        if (mMapView != null) {
            // The skew property is applied as the camera tilt.
            mMapView.setTilt(skew);
        }
    }

    @UniComponentProp(name = "enable3D")
    public void setEnable3D(boolean enable) {
        if (mMapView != null) {
            // enable3D and enableBuilding both drive the same buildings switch, so whichever is
            // applied last wins.
            mMapView.setBuildingsEnabled(enable);
        }
    }

    @UniComponentProp(name = "showCompass")
    public void setCompass(boolean compass) {
        if (mMapView != null) {
            mMapView.setCompassEnabled(compass);
        }
    }

    @UniComponentProp(name = "showScale")
    public void showScale(boolean showScale) {
        if (mMapView != null) {
            mMapView.setScaleControlsEnabled(showScale);
        }
    }

    @UniComponentProp(name = "enableOverlooking")
    public void setOverLookingEnable(boolean enabled) {
        if (mMapView != null) {
            mMapView.setTiltGesturesEnabled(enabled);
        }
    }

    @UniComponentProp(name = "enableZoom")
    public void setZoomEnable(boolean zoomEnable) {
        if (mMapView != null) {
            mMapView.setZoomEnable(zoomEnable);
        }
    }

    @UniComponentProp(name = "enableScroll")
    public void setScrollEnable(boolean scrollEnable) {
        if (mMapView != null) {
            mMapView.setScrollGesturesEnabled(scrollEnable);
        }
    }

    @UniComponentProp(name = "enableRotate")
    public void setRotateEnable(boolean rotateEnable) {
        if (mMapView != null) {
            mMapView.setRotateGesturesEnabled(rotateEnable);
        }
    }

    @UniComponentProp(name = "enableSatellite")
    public void setEnableSatellite(boolean satellite) {
        if (mMapView != null) {
            mMapView.setEnableSatellite(satellite);
        }
    }

    @UniComponentProp(name = "enableTraffic")
    public void setEnableTraffic(boolean traffic) {
        if (mMapView != null) {
            mMapView.setEnableTraffic(traffic);
        }
    }

    @UniComponentProp(name = "enablePoi")
    public void setEnablePoi(boolean isEnable) {

    }

    @UniComponentProp(name = "enableBuilding")
    public void setEnableBuilding(boolean isEnable) {
        if (mMapView != null) {
            mMapView.setBuildingsEnabled(isEnable);
        }
    }

    @UniComponentProp(name = "setting")
    public void setSetting(JSONObject setting) {
        if (mMapView != null) {
            mMapView.setSetting(setting);
        }
    }

    @UniComponentProp(name = "enableIndoorMap")
    public void setEnableIndoorMap(boolean isEnable) {
        if (mMapView != null) {
            mMapView.setEnableIndoorMap(isEnable);
        }
    }


    @UniJSMethod
    public void openMapApp(JSONObject data, UniJSCallback callback) {
        // Builds a google.navigation:q= URI for the Google Maps app. For example, latitude 31.2
        // and longitude 121.5 give google.navigation:q=31.2,121.5.
        Map<String, Object> params = new HashMap<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("google.navigation:q=");
            double latitude = data.getDoubleValue("latitude");
            double longitude = data.getDoubleValue("longitude");
            // getDoubleValue yields 0 for a missing key, so a zero or absent value for either
            // coordinate switches to the destination text. If there is no destination, fail is
            // reported and no activity is started.
            if (latitude == 0 || longitude == 0) {
                String destination = data.getString("destination");
                if (PdrUtil.isEmpty(destination)) {
                    params.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(params);
                    }
                    return;
                }
                sb.append(destination);
            } else {
                sb.append(latitude).append(",").append(longitude);
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            // The intent is limited to the Google Maps package. If no activity can handle it,
            // startActivity throws, and the catch below reports fail.
            mapIntent.setPackage("com.google.android.apps.maps");
            getInstance().getContext().startActivity(mapIntent);
            params.put("type", "success");
            if (callback != null) {
                callback.invoke(params);
            }
        } catch (Exception e) {
            params.put("type", "fail");
            if (callback != null) {
                callback.invoke(params);
            }
        }
    }

    @UniJSMethod
    public void getCenterLocation(UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (mMapView != null) {
            // The callback gets success with the center coordinates, or fail when the view is
            // missing or gives no center.
            LatLng latLng = mMapView.getCenterLatLng();
            if (latLng != null) {
                params.put("type", "success");
                params.put("latitude", latLng.latitude);
                params.put("longitude", latLng.longitude);
            } else {
                params.put("type", "fail");
            }
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    @UniJSMethod
    public void getRegion(UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (mMapView != null) {
            // Reports the visible region's northeast and southwest LatLng corners, or fail when no
            // bounds are available.
            LatLngBounds latLngBounds = mMapView.getLatLngBounds();
            if (latLngBounds != null) {
                params.put("type", "success");
                params.put("northeast", latLngBounds.northeast);
                params.put("southwest", latLngBounds.southwest);
            } else {
                params.put("type", "fail");
            }
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    @UniJSMethod
    public void getScale(UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (mMapView != null) {
            float scale = mMapView.getZoom();
            // A zoom of 0 or below is reported as fail rather than as a scale.
            if (scale > 0) {
                params.put("type", "success");
                params.put("scale", scale);
            } else {
                params.put("type", "fail");
            }
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    @UniJSMethod
    public void getRotate(UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (mMapView != null) {
            float rotate = mMapView.getBearing();
            // -1 means the map is not ready; a bearing of 0 is an answer.
            if (rotate >= 0) {
                params.put("type", "success");
                params.put("rotate", rotate);
            } else {
                params.put("type", "fail");
            }
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    @UniJSMethod
    public void getSkew(UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (mMapView != null) {
            float skew = mMapView.getTilt();
            // -1 means the map is not ready; a flat map's tilt of 0 is an answer.
            if (skew >= 0) {
                params.put("type", "success");
                params.put("skew", skew);
            } else {
                params.put("type", "fail");
            }
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    @UniJSMethod
    public void includePoints(JSONObject data, UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Needs a loaded map and non-null data. Only the first element of the padding array is
        // used, else 20; for example, padding [40, 10, 40, 10] uses 40. The scale returned is read
        // right after the points are applied.
        if (mMapView != null && mMapView.isLoaded() && data != null) {
            JSONArray points = data.getJSONArray("points");
            JSONArray paddings = data.getJSONArray("padding");
            int padding = 20;
            if (paddings != null) {
                padding = paddings.getIntValue(0);
            }
            mMapView.setincludePoints(points, padding);
            params.put("type", "success");
            params.put("scale", mMapView.getZoom());
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }

    }

    @UniJSMethod
    public void moveToLocation(JSONObject data, UniJSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The target is the LatLng built from data when MapResourceUtils gives one, otherwise the
        // current user location. If neither exists the result is fail; otherwise the camera moves
        // there with animation.
        if (mMapView != null && mMapView.isLoaded()) {
            LatLng latLng = null;
            Location l = mMapView.getMyLocation();
            if (data != null) {
                latLng = MapResourceUtils.crateLatLng(data);
            }
            if (latLng == null && l != null) {
                latLng = new LatLng(l.getLatitude(), l.getLongitude());
            }
            if (latLng != null) {
                mMapView.setCenter(latLng, true);
                params.put("type", "success");
            } else {
                params.put("type", "fail");
            }
        } else {
            params.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(params);
        }
    }

    @UniJSMethod
    public void translateMarker(JSONObject data, UniJSCallback callback) {
        // This and the following pass-through methods call the map view without checking it, so
        // they rely on initComponentHostView having created it.
        mMapView.translateMarker(data, callback);
    }

    @UniJSMethod
    public void moveAlong(JSONObject data, UniJSCallback callback) {
        mMapView.moveAlong(data, callback);
    }

    @UniJSMethod
    public void addGroundOverlay(JSONObject data, UniJSCallback callback) {
        mMapView.addGroundOverlay(data, callback);
    }

    @UniJSMethod
    public void updateGroundOverlay(JSONObject data, UniJSCallback callback) {
        mMapView.updateGroundOverlay(data, callback);
    }

    @UniJSMethod
    public void removeGroundOverlay(JSONObject data, UniJSCallback callback) {
        mMapView.removeGroundOverlay(data, callback);
    }

    @UniJSMethod
    public void addMarkers(JSONObject data, UniJSCallback callback) {
        mMapView.addMarkers(data, callback);
    }

    @UniJSMethod
    public void addVisualLayer(JSONObject data, UniJSCallback callback) {
    }

    @UniJSMethod
    public void removeVisualLayer(JSONObject data, UniJSCallback callback) {
    }

    @UniJSMethod
    public void initMarkerCluster(JSONObject data, UniJSCallback callback) {
        mMapView.initMarkerCluster(data, callback);
    }

    @UniJSMethod
    public void on(String event, UniJSCallback callback) {
        // Registers a JS callback for the named map event with the map view.
        mMapView.on(event, callback);
    }

    @UniJSMethod
    public void removeMarkers(JSONObject data, UniJSCallback callback) {
        mMapView.removeMarkers(data, callback);
    }

    @Override
    public void onActivityPause() {
        // The superclass runs first, then the pause is forwarded to the map view; resume and
        // destroy below follow the same order.
        super.onActivityPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void destroy() {
        // Both component destroy and Activity destroy call onDestroy on the map view, so it can
        // receive the call twice.
        super.destroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    public void fireEventMapEvent(String event, Object data) {
        Map<String, Object> params = new HashMap<>();
        // Most events fire only when the page has a listener for them, with data under detail.
        // markertap and callouttap fire without that check, and regionchange passes its data
        // unwrapped.
        switch (event) {
            case "regionchange":
                if (containsEvent("regionchange")) {
                    // regionchange is fired only for JSONObject data; other types are dropped.
                    if (data instanceof JSONObject) {
                        fireEvent("regionchange", (JSONObject) data);
                    }
                }
                break;
            case "markertap":
                if (data != null) {
                    params.put("detail", data);
                }
                fireEvent("markertap", params);
                break;
            case "callouttap":
                if (data != null) {
                    params.put("detail", data);
                }
                fireEvent("callouttap", params);
                break;
            case "labeltap":
                if (containsEvent("labeltap")) {
                    if (data != null) {
                        params.put("detail", data);
                    }
                    fireEvent("labeltap", params);
                }
                break;
            case "tap":
                if (containsEvent("tap")) {
                    if (data != null) {
                        params.put("detail", data);
                    }
                    params.put("type", "tap");
                    fireEvent("tap", params);
                }
                break;
            case "updated":
                if (containsEvent("updated")) {
                    // timeStamp is elapsed time, not wall-clock time. For example, a component
                    // built at time t and updated 1200 ms later reports 1200.
                    params.put("timeStamp", System.currentTimeMillis() - mLoadTime);
                    params.put("type", "updated");
                    fireEvent("updated", params);
                }
                break;
            case "poitap":
                if (containsEvent("poitap")) {
                    params.put("detail", data);
                    fireEvent("poitap", params);
                }
                break;
            case "userlocationchange":
                if (containsEvent("userlocationchange")) {
                    // Only a Location is accepted, and it is reduced to its latitude and
                    // longitude.
                    if (data != null && data instanceof Location) {
                        params.put("latitude", ((Location) data).getLatitude());
                        params.put("longitude", ((Location) data).getLongitude());
                        fireEvent("userlocationchange", params);
                    }
                }
                break;
            case "anchorpointtap":
                // anchorpointtap also needs non-null data; without it nothing is fired.
                if (containsEvent("anchorpointtap") && data != null) {
                    params.put("detail", data);
                    fireEvent("anchorpointtap", params);
                }
                break;
            default:
                break;
        }
    }

    private boolean requestPermissions() {
        boolean isSuccess = true;
        // Below Android M, true is returned without any check. From M on, true needs an Activity
        // context with both permissions already granted. If they are missing, a request is started
        // and false is returned; a context that is not an Activity gives false with no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isSuccess = false;
            if (getContext() != null && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (!checkPermissions(activity, permissions)) {
                    PermissionUtil.requestSystemPermissions(activity, permissions, REQUEST_CODE_MAPVIEW, new PermissionUtil.Request() {
                        @Override
                        public void onGranted(String perName) {
                            // FINE_LOCATION appears once in the array, so each grant callback
                            // calls showMyLocation(true) once, whichever permission perName names.
                            for (String preName : permissions) {
                                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(preName)) {
                                    showMyLocation(true);
                                }
                            }
                        }

                        @Override
                        public void onDenied(String perName) {
                        }
                    });
                } else {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    public boolean checkPermissions(Activity context, String[] permissions) {
        // True only when every listed permission is granted. A null or empty array counts as
        // granted.
        boolean flag = true;
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                int state = ContextCompat.checkSelfPermission(context, permission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public void update(Map info) {
        if (mMapView != null) {
            mMapView.updateMarkerCallout(info);
        }
    }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        // A cover-view child whose slot is callout is registered by its ref as the marker callout
        // view. This happens only if the map view exists when the child is added; otherwise the
        // child is still added but not registered.
        if (child instanceof DCCoverViewComponent && child != null && child.getAttrs() != null) {
            if (child.getAttrs().containsKey("slot") && mMapView != null) {
                Object slot = child.getAttrs().get("slot");
                if (slot != null && slot.equals("callout")) {
                    mMapView.setCoverViewCalloutComponetRef(child.getRef());
                }
            }
        }
    }
}
