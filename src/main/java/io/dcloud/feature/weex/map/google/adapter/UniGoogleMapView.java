/*
 * Backs a uni-app map component with a Google Maps view: it takes settings, overlays and marker
 * commands from the component, applies them to the GoogleMap, and reports taps, camera moves and
 * location changes back through the component's fireEventMapEvent. getGoogleMapAsync starts
 * everything by driving the MapView lifecycle and requesting the map. Work that needs the map goes
 * through postTask, which queues it in mPendingTasks until onMapReady has built the overlay
 * managers, applied the stored style flags and drained the queue in posting order. Simple setters
 * store a flag and push it to the map only if the map already exists. Marker clustering is handed
 * to a ClusterOverlay created on demand.
 */
package io.dcloud.feature.weex.map.google.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.circle.CircleMgr;
import io.dcloud.feature.weex.map.google.adapter.cluster.Cluster;
import io.dcloud.feature.weex.map.google.adapter.cluster.ClusterItem;
import io.dcloud.feature.weex.map.google.adapter.cluster.ClusterOverlay;
import io.dcloud.feature.weex.map.google.adapter.cluster.CustomClusterRender;
import io.dcloud.feature.weex.map.google.adapter.cluster.OnClusterClickListener;
import io.dcloud.feature.weex.map.google.adapter.cluster.OnClusterCreateListener;
import io.dcloud.feature.weex.map.google.adapter.cluster.RegionItem;
import io.dcloud.feature.weex.map.google.adapter.control.ControlMgr;
import io.dcloud.feature.weex.map.google.adapter.ground.GroundMgr;
import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IGoogleMapMaker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.MarkerMgr;
import io.dcloud.feature.weex.map.google.adapter.polygon.PolygonMgr;
import io.dcloud.feature.weex.map.google.adapter.polyline.PolylineMgr;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class UniGoogleMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMyLocationClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnPoiClickListener, GoogleMap.OnMarkerClickListener, IGoogleMapMaker {
    private String TAG = "UniGoogleMapView";
    /**
     * Tasks posted before the map exists, in posting order; onMapReady drains it and onDestroy
     * empties it.
     */
    private Queue<MapOperationTask> mPendingTasks = new LinkedList<>();
    /**
     * Becomes true in onMapLoaded, after the first render, which is later than mGoogleMap being
     * set; tap, POI and regionchange events are dropped until then.
     */
    private AtomicBoolean isMapLoaded = new AtomicBoolean(false);
    /**
     * Null until onMapReady; postTask and the flag setters test it to choose between queuing or
     * storing and applying at once.
     */
    private GoogleMap mGoogleMap;
    /**
     * Set by onDestroy so that a map callback arriving after destruction builds nothing.
     */
    private boolean isDestroy = false;
    /**
     * Cached in setDefStyle; the individual setters fetch getUiSettings again instead of using
     * this field.
     */
    private UiSettings mUiSettings;

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The pending queue was already emptied by onDestroy, so returning here also stops any
        // queued work from running.
        if (isDestroy) {
            return;
        }
        // The map is assigned before the managers and the queue drain: setDefStyle reads
        // mGoogleMap, and any postTask call made while draining then runs at once instead of
        // re-entering the queue.
        this.mGoogleMap = googleMap;
        // All managers must exist before the drain, because queued tasks such as setMarkers or
        // setPolygon call straight into them.
        this.markerMgr = new MarkerMgr(this);
        this.polylineMgr = new PolylineMgr(googleMap, getInstance());
        this.polygonMgr = new PolygonMgr(googleMap, getInstance());
        this.circleMgr = new CircleMgr(googleMap, getInstance());
        // The view's parent is cast to FrameLayout here, so by the time the map is ready the view
        // must sit in a FrameLayout, or the cast throws.
        this.controlMgr = new ControlMgr(googleMap, getInstance(), getRef(), ((FrameLayout) getParent()));
        this.groundMgr = new GroundMgr(googleMap, getInstance());

        // Style is applied before the queued tasks, so a queued setMinZoom or setMaxZoom overrides
        // the 3 to 20 defaults and a queued setCenter keeps the zoom set here.
        setDefStyle(googleMap);
        // Tasks run in the order they were posted; each receives the same map instance.
        while (!mPendingTasks.isEmpty()) {
            MapOperationTask task = mPendingTasks.poll();
            if (task != null) {
                UniLogUtils.d(TAG, "Exec pending task " + task.toString());
                task.execute(googleMap);
            }
        }
    }

    /**
     * Null until getGoogleMapAsync has run; onDestroy recycles it, so it must not be drawn after
     * destruction.
     */
    public Bitmap getTransparentBitmap() {
        return transparentBitmap;
    }

    @Override
    public void onDestroy() {
        // After this the component is dropped, so the location, load, tap and camera callbacks
        // that check mComponent stop firing events; clear removes every overlay from the map.
        super.onDestroy();
        mPendingTasks.clear();
        isDestroy = true;
        mComponent = null;
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        if (transparentBitmap != null) {
            transparentBitmap.recycle();
        }
    }

    /**
     * One deferred unit of map work; postTask runs it immediately when the map is ready, otherwise
     * onMapReady runs it later.
     */
    public interface MapOperationTask {
        void execute(GoogleMap googleMap);
    }

    /**
     * The component supplies the Weex instance, the ref, the attrs and the event dispatch used
     * throughout this view.
     */
    public UniGoogleMapView(@NonNull Context context, UniGMapViewComponent mComponent) {
        super(context);
        this.mComponent = mComponent;
        isMapLoaded.set(false);
    }

    /**
     * Same as the other constructor, but passes GoogleMapOptions to MapView for the initial map
     * configuration.
     */
    public UniGoogleMapView(@NonNull Context context, @Nullable GoogleMapOptions googleMapOptions, UniGMapViewComponent mComponent) {
        super(context, googleMapOptions);
        this.mComponent = mComponent;
        isMapLoaded.set(false);
    }

    /**
     * Must be called once after construction. The 1x1 ARGB_8888 bitmap is created first so it
     * exists before any marker work; onCreate and onResume forward the lifecycle that MapView
     * needs before it shows a map, and getMapAsync later calls onMapReady.
     */
    public void getGoogleMapAsync() {
        this.transparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        this.onCreate(Bundle.EMPTY);
        this.onResume();
        this.getMapAsync(this);
    }

    /**
     * Starts at 16 and is applied by setDefStyle; onCameraMoveStarted also overwrites it with the
     * zoom at the start of each move so onCameraIdle can tell scaling from dragging.
     */
    private float mZoomLevel = 16f;
    /**
     * These flags hold the requested settings: setters write them and push them to a live map, and
     * setDefStyle applies all of them in onMapReady, so values set before the map is ready still
     * take effect.
     */
    private boolean isZoomEnable = true;
    private boolean isBuilding3D = true;
    private boolean isCompassEnable = false;
    private boolean isScrollEnable = true;
    private boolean isRotateEnable = false;
    private boolean isOverLookingEnable = false;
    private boolean isEnableSatellite = false;
    private boolean isEnableTraffic = false;
    private boolean isShowScale = false;
    private boolean isEnableIndoorMap = false;
    /**
     * Nulled by onDestroy; event callbacks check it before firing.
     */
    private UniGMapViewComponent mComponent;


    /**
     * Fixes the zoom range to 3 through 20, applies every stored flag and registers this view for
     * load, click, camera, POI and marker callbacks; the location listeners are added separately
     * by setMyLocation.
     */
    private void setDefStyle(GoogleMap googleMap) {
        googleMap.setMaxZoomPreference(20f);
        googleMap.setMinZoomPreference(3f);
        googleMap.setBuildingsEnabled(isBuilding3D);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
        // Uses the field rather than the parameter; both are the same map because onMapReady
        // assigns mGoogleMap before calling this.
        mGoogleMap.setTrafficEnabled(isEnableTraffic);
        mUiSettings = googleMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(isZoomEnable);
        mUiSettings.setCompassEnabled(isCompassEnable);
        mUiSettings.setRotateGesturesEnabled(isRotateEnable);
        mUiSettings.setScrollGesturesEnabled(isScrollEnable);
        mUiSettings.setTiltGesturesEnabled(isOverLookingEnable);
        mUiSettings.setZoomControlsEnabled(isShowScale);
        googleMap.setIndoorEnabled(isEnableIndoorMap);
        // Satellite maps to the hybrid type, imagery with roads and labels, rather than plain
        // satellite.
        if (isEnableSatellite) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        googleMap.setOnMapLoadedCallback(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnPoiClickListener(this);
        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * True as soon as onMapReady has run, which can be before the first render that sets
     * isMapLoaded.
     */
    public boolean isLoaded() {
        return mGoogleMap != null;
    }

    /**
     * 设置经纬度
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param isAnimate 是否使用动画
     */
    public void setCenter(Object latitude, Object longitude, boolean isAnimate) {
        // Runs now or once the map is ready; a value pair that MapResourceUtils cannot turn into a
        // LatLng makes the task do nothing. Only the target changes, so zoom, tilt and bearing are
        // kept.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                LatLng latLng = MapResourceUtils.crateLatLng(latitude, longitude);
                if (latLng == null) {
                    return;
                }
                if (isAnimate) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                            latLng));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(
                            latLng));
                }
            }
        });
    }

    /**
     * 设置经纬度
     *
     * @param latLng    latLng
     * @param isAnimate 是否使用动画
     */
    public void setCenter(LatLng latLng, boolean isAnimate) {
        // Null is checked when the task runs, so a null position is dropped silently even after
        // being queued.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                if (latLng == null) {
                    return;
                }
                if (isAnimate) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                            latLng));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(
                            latLng));
                }
            }
        });
    }

    /**
     * 设置是否可以缩放
     *
     * @param zoomEnable 是否可以缩放
     */
    public void setZoomEnable(boolean zoomEnable) {
        // Not queued: before the map exists only the flag changes, and setDefStyle applies it.
        isZoomEnable = zoomEnable;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(isZoomEnable);
        }
    }

    /**
     * 设置缩放等级
     *
     * @param level 缩放等级3-20
     */
    public void setZoomLevel(float level) {
        // Before the map exists only mZoomLevel is stored and setDefStyle applies it; afterwards
        // the camera jumps without animation, keeping its target.
        mZoomLevel = level;
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
        }
    }

    /**
     * 设置最小缩放比例
     *
     * @param scale
     */
    public void setMinZoom(String scale) {
        // The string is parsed with WXUtils.getFloat when the task runs; as a queued task it runs
        // after setDefStyle and so replaces the default minimum of 3.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                googleMap.setMinZoomPreference(WXUtils.getFloat(scale));
            }
        });
    }

    /**
     * 设置最大缩放比例
     *
     * @param scale
     */
    public void setMaxZoom(String scale) {
        // Likewise replaces the default maximum of 20 set in setDefStyle.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                googleMap.setMaxZoomPreference(WXUtils.getFloat(scale));
            }
        });
    }

    /**
     * Created in onMapReady and null before it, so marker commands reach it only through postTask
     * or through map callbacks registered after it exists.
     */
    private MarkerMgr markerMgr;

    /**
     * Handed to MarkerMgr unchanged once the map is ready.
     */
    public void setMarkers(JSONArray markers) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                markerMgr.setMarkers(markers);
            }
        });
    }

    /**
     * The callback goes to MarkerMgr, which reports the outcome.
     */
    public void translateMarker(JSONObject data, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                markerMgr.translateMarker(data, callback);
            }
        });
    }


    private PolylineMgr polylineMgr;

    /**
     * When the map is already ready the task runs inside this call, so a manager exception reaches
     * the caller; when queued, it is thrown later from onMapReady instead.
     */
    public void setPolyline(JSONArray polylines) throws Exception {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                polylineMgr.setPolyline(polylines);
            }
        });
    }

    private CircleMgr circleMgr;

    /**
     * Same queuing and exception path as setPolyline, delegating to CircleMgr.
     */
    public void setCircles(JSONArray circles) throws Exception {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                circleMgr.setCircles(circles);
            }
        });
    }

    private ControlMgr controlMgr;

    /**
     * Same path, delegating to ControlMgr, which was given the parent FrameLayout to place
     * controls in.
     */
    public void setControls(JSONArray controls) throws Exception {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                controlMgr.setControls(controls);
            }
        });
    }

    private PolygonMgr polygonMgr;

    /**
     * Delegates to PolygonMgr once the map is ready.
     */
    public void setPolygon(JSONArray polygons) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                polygonMgr.setPolygon(polygons);
            }
        });
    }

    /**
     * 设置地图旋转角度-顺时针角度
     */
    public void setRotate(float rotate) {
        // Rebuilds the camera with only the bearing replaced. Example: target T, tilt 30, zoom 16,
        // bearing 0 with rotate 90 becomes T, 30, 16, 90, applied without animation.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                CameraPosition position = googleMap.getCameraPosition();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().bearing(rotate).target(position.target).tilt(position.tilt).zoom(position.zoom).build()));
            }
        });

    }

    /**
     * 设置地图倾斜角
     *
     * @param skew 倾斜角
     */
    public void setTilt(float skew) {
        // Same rebuild as setRotate but replacing tilt and keeping target, bearing and zoom.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                CameraPosition position = googleMap.getCameraPosition();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().bearing(position.bearing).target(position.target).tilt(skew).zoom(position.zoom).build()));
            }
        });
    }

    /**
     * 设置是否显示指南针
     *
     * @param compass 是否显示指南针
     */
    public void setCompassEnabled(boolean compass) {
        // Flag is stored for setDefStyle when the map is not ready yet.
        isCompassEnable = compass;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setCompassEnabled(isCompassEnable);
        }
    }

    /**
     * 设置是否开启卫星图
     *
     * @param satellite 是否开启卫星图
     */
    public void setEnableSatellite(boolean satellite) {
        // true selects hybrid and false selects normal, the same choice setDefStyle makes.
        isEnableSatellite = satellite;
        if (mGoogleMap != null) {
            if (isEnableSatellite) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * 设置是否开启实时路况图
     *
     * @param traffic 是否开启实时路况图
     */
    public void setEnableTraffic(boolean traffic) {
        // Stored flag and immediate apply, following the same pattern as the other setters.
        isEnableTraffic = traffic;
        if (mGoogleMap != null) {
            mGoogleMap.setTrafficEnabled(isEnableTraffic);
        }
    }

    /**
     * 设置是否显示比例尺（未实现）
     *
     * @param showScale 是否显示比例尺
     */
    public void setScaleControlsEnabled(boolean showScale) {
    }

    /**
     * 设置是否可以拖动
     *
     * @param scrollEnable 是否可以拖动
     */
    public void setScrollGesturesEnabled(boolean scrollEnable) {
        // Reached from setSetting through the enableScroll key.
        isScrollEnable = scrollEnable;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(isScrollEnable);
        }
    }

    /**
     * 设置是否可以旋转
     *
     * @param rotateEnable 是否可以旋转
     */
    public void setRotateGesturesEnabled(boolean rotateEnable) {
        // Reached from setSetting through the enableRotate key.
        isRotateEnable = rotateEnable;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(isRotateEnable);
        }
    }

    /**
     * 设置是否可以倾斜
     *
     * @param enabled 是否可以倾斜
     */

    public void setTiltGesturesEnabled(boolean enabled) {
        // Tilt gestures are what setSetting calls enableOverlooking.
        isOverLookingEnable = enabled;
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setTiltGesturesEnabled(isOverLookingEnable);
        }
    }

    /**
     * 是否显示建筑物
     *
     * @param isEnable
     */
    public void setBuildingsEnabled(boolean isEnable) {
        // Reached from setSetting through the enableBuilding key.
        isBuilding3D = isEnable;
        if (mGoogleMap != null) {
            mGoogleMap.setBuildingsEnabled(isBuilding3D);
        }
    }

    /**
     * 是否显示室内地图
     *
     * @param isEnable
     */
    public void setEnableIndoorMap(boolean isEnable) {
        // Not reached from setSetting; only direct callers change it.
        isEnableIndoorMap = isEnable;
        if (mGoogleMap != null) {
            mGoogleMap.setIndoorEnabled(isEnableIndoorMap);
        }
    }

    /**
     * 是否显示我的位置
     *
     * @param isEnable
     */
    public void setMyLocation(boolean isEnable) {
        // Queued, unlike the other flag setters. The permission lint is suppressed, so location
        // permission must be granted before enabling; setMyLocationEnabled throws a
        // SecurityException without it. The listeners are attached only on enable and are not
        // removed on disable.
        postTask(new MapOperationTask() {
            @Override
            @SuppressLint("MissingPermission")
            public void execute(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(isEnable);
                if (isEnable) {
                    googleMap.setOnMyLocationChangeListener(UniGoogleMapView.this);
                    googleMap.setOnMyLocationClickListener(UniGoogleMapView.this);
                }
            }
        });
    }

    /**
     * Created in onMapReady; used only from queued tasks.
     */
    private GroundMgr groundMgr;

    /**
     * 在地图上添加图片叠加层
     *
     * @param ops objects参数
     */
    public void addGroundOverlay(JSONObject ops, UniJSCallback callback) {
        // GroundMgr parses the options and reports through the callback.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                groundMgr.addGroundOverlay(ops, callback);
            }
        });
    }

    public void updateGroundOverlay(JSONObject data, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                groundMgr.updateGroundOverlay(data, callback);
            }
        });
    }

    /**
     * The id is checked here: null data or no id key reports fail with a parameter message and
     * never reaches GroundMgr; otherwise the id is read as a string.
     */
    public void removeGroundOverlay(JSONObject data, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                if (data == null || !data.containsKey("id")) {
                    if (callback != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("type", "fail");
                        params.put("msg", "Parameter exception");
                        callback.invoke(params);
                    }
                    return;
                }
                groundMgr.removeGroundOverlay(data.getString("id"), callback);
            }
        });
    }

    /**
     * 添加标记点。在地图上任意地理位置添加标记点。
     * <p>
     * 点击事件，请在 map 组件上监听 markertap;
     * 长按事件，不可监听
     *
     * @param data     markers参数
     * @param callback 回调函数
     */
    public void addMarkers(JSONObject data, UniJSCallback callback) {
        // Does nothing, and sends no callback, while markerMgr is null. "clear" is applied before
        // "markers", so both together replace the set. A failure while adding is logged and
        // reported as fail.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, Object> params = new HashMap<>();
                if (markerMgr != null) {
                    // clear acts only when the key is present and true; without it the new markers
                    // are added to the existing ones.
                    if (data.containsKey("clear") && data.getBoolean("clear")) {
                        markerMgr.clearMarkers();
                    }
                    if (data.containsKey("markers")) {
                        try {
                            markerMgr.addMarkers(data.getJSONArray("markers"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            params.put("type", "fail");
                        }
                    }
                    // putIfAbsent keeps a fail set by the catch; with no markers key at all the
                    // result is still success.
                    params.putIfAbsent("type", "success");
                    if (callback != null) {
                        callback.invoke(params);
                    }
                }
            }
        });
    }

    /**
     * 移除标记点。地图上移除标记点。
     * <p>
     * 点击事件，请在 map 组件上监听 markertap;
     * 长按事件，不可监听
     *
     * @param data     removeMarkers参数
     * @param callback 回调函数
     */
    public void removeMarkers(JSONObject data, UniJSCallback callback) {
        // A missing markerIds key, a value that is not an array, or an error in MarkerMgr all
        // report fail; success is sent only after removal returns.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, Object> params = new HashMap<>();
                if (data.containsKey("markerIds")) {
                    try {
                        JSONArray ids = data.getJSONArray("markerIds");
                        markerMgr.removeMarkers(ids);
                        params.put("type", "success");
                        if (callback != null) {
                            callback.invoke(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        params.put("type", "fail");
                        if (callback != null) {
                            callback.invoke(params);
                        }
                    }
                } else {
                    params.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(params);
                    }
                }
            }
        });
    }

    /**
     * Only the first call builds the overlay; a later call reports success without applying its
     * new gridSize or style options.
     */
    public void initMarkerCluster(JSONObject data, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, Object> params = new HashMap<>();
                if (getClusterOverlay() == null) {
                    createClusterOverlay(data);
                    params.put("type", "success");
                    if (callback != null) {
                        callback.invoke(params);
                    }
                } else {
                    params.put("type", "success");//(已经初始化过了)
                    if (callback != null) {
                        callback.invoke(params);
                    }
                }
            }
        });
    }

    /**
     * The listeners attach to the cluster overlay, and the setters do nothing while it is null, so
     * initMarkerCluster or addCluster must be posted first; FIFO order makes a prior
     * initMarkerCluster run before this. Unknown event names are ignored.
     */
    public void on(String event, UniJSCallback callback) {
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                switch (event) {
                    case "markerClusterCreate":
                        setClusterCreateListener(new OnClusterCreateListener() {
                            // JSON of the last clusters sent, used to skip repeats; null means the
                            // next non-empty list is always sent.
                            String mCreateCallBackData;

                            @Override
                            public void onClusterCreate(List<Cluster> clusters) {
                                // An empty list sends nothing and resets the remembered JSON.
                                // Example: A sent, then A again gives no callback, then an empty
                                // list, then A sends again.
                                if (clusters.size() > 0) {
                                    JSONArray array = new JSONArray();
                                    for (Cluster cluster : clusters) {
                                        array.add(getClusterInfo(cluster));
                                    }

                                    if (mCreateCallBackData != null) {
                                        if (!array.toJSONString().equals(mCreateCallBackData)) {
                                            JSONObject value = new JSONObject();
                                            value.put("clusters", array);
                                            // invokeAndKeepAlive keeps the callback usable for
                                            // later cluster updates.
                                            callback.invokeAndKeepAlive(value);
                                            mCreateCallBackData = array.toJSONString();
                                        }
                                    } else {
                                        JSONObject value = new JSONObject();
                                        value.put("clusters", array);
                                        callback.invokeAndKeepAlive(value);
                                        mCreateCallBackData = array.toJSONString();
                                    }
                                } else {
                                    mCreateCallBackData = null;
                                }
                            }
                        });
                        break;
                    case "markerClusterClick":
                        setClusterClickListener(new OnClusterClickListener() {
                            @Override
                            public void onClick(Marker marker, Cluster cluster) {
                                if (callback != null) {
                                    // Fires on every cluster click with the same info shape as the
                                    // create event.
                                    callback.invokeAndKeepAlive(getClusterInfo(cluster));
                                }
                            }
                        });
                        break;
                }

            }
        });
    }

    /**
     * 沿指定路径移动
     *
     * @param data     moveAlong参数
     * @param callback 回调函数
     */
    public void moveAlong(JSONObject data, UniJSCallback callback) {
        // Without markerId the call fails here; otherwise MarkerMgr reports through the callback.
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                Map<String, Object> params = new HashMap<>();
                if (data.containsKey("markerId")) {
                    markerMgr.moveAlongMarker(data, callback);
                } else {
                    params.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(params);
                    }
                }
            }
        });
    }

    /**
     * Last location reported to the component; a fix that MapResourceUtils.equalsLocation
     * considers equal to it is not reported again.
     */
    private Location mMyLocation;

    @Override
    public void onMyLocationChange(@NonNull Location location) {
        if (mComponent == null || MapResourceUtils.equalsLocation(mMyLocation, location)) {
            return;
        }
        this.mMyLocation = location;
        mComponent.fireEventMapEvent("userlocationchange", location);
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        // Sends the same longitude and latitude shape as the my-location branch of onMarkerClick.
        if (mComponent != null) {
            JSONObject point = new JSONObject();
            point.put("longitude", location.getLongitude());
            point.put("latitude", location.getLatitude());
            mComponent.fireEventMapEvent("anchorpointtap", point);
        }
    }

    @Override
    public void onMapLoaded() {
        // Set before firing updated, so handlers of that event already get tap and camera events.
        isMapLoaded.set(true);
        if (mComponent != null) {
            mComponent.fireEventMapEvent("updated", null);
        }
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        // Taps before the first render are dropped.
        if (mComponent != null && isMapLoaded.get()) {
            JSONObject data = new JSONObject();
            data.put("longitude", latLng.longitude);
            data.put("latitude", latLng.latitude);
            mComponent.fireEventMapEvent("tap", data);
        }
    }

    /**
     * Reason of the latest move start, read by onCameraIdle. It starts at 0, which matches no
     * reason case, so an idle before any move sends no causedBy.
     */
    private int mMoveReason = 0;

    @Override
    public void onCameraMoveStarted(int reason) {
        // Before the first render neither mMoveReason nor mZoomLevel is updated and no event
        // fires.
        if (mGoogleMap == null || !isMapLoaded.get()) {
            return;
        }
        mMoveReason = reason;
        JSONObject data = new JSONObject();
        data.put("type", "begin");
        // Saves the starting zoom into the same field setZoomLevel writes, for the scale check in
        // onCameraIdle.
        mZoomLevel = mGoogleMap.getCameraPosition().zoom;
        // A gesture maps to drag and either animation reason to update; any other value leaves
        // causedBy unset.
        switch (reason) {
            case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE:
                data.put("causedBy", "drag");
                break;
            case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION:
            case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
                data.put("causedBy", "update");
                break;
        }

        if (mComponent != null) {
            Map<String, Object> target = new HashMap<>();
            // The begin event carries the component id as target; the end event carries detail
            // instead.
            target.put("id", mComponent.getAttrs().get("id"));
            data.put("target", target);
            mComponent.fireEventMapEvent("regionchange", data);
        }
    }

    @Override
    public void onCameraIdle() {
        // Clusters are refreshed on every idle, including before the first render, ahead of the
        // load gate below.
        if (mClusterOverlay != null) {
            mClusterOverlay.onCameraIdle();
        }
        if (mGoogleMap == null || !isMapLoaded.get()) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("type", "end");
        switch (mMoveReason) {
            case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE:
                // Exact float compare with the start zoom. Example: a gesture starting at 16 and
                // ending at 16.5 gives scale; ending at 16 gives drag.
                float currentZoom = mGoogleMap.getCameraPosition().zoom;
                if (currentZoom != mZoomLevel) {
                    data.put("causedBy", "scale");
                } else {
                    data.put("causedBy", "drag");
                }

                break;
            case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION:
            case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
                data.put("causedBy", "update");
                break;
        }
        if (mComponent != null) {
            JSONObject detail = new JSONObject();
            // Rotation and skew come from the camera bearing and tilt at rest.
            detail.put("rotate", mGoogleMap.getCameraPosition().bearing);
            detail.put("skew", mGoogleMap.getCameraPosition().tilt);
            data.put("detail", detail);
            mComponent.fireEventMapEvent("regionchange", data);
        }
    }

    @Override
    public void onPoiClick(@NonNull PointOfInterest poi) {
        // Sends the POI name and position; ignored before the first render.
        if (mComponent != null && isMapLoaded.get()) {
            JSONObject data = new JSONObject();
            data.put("name", poi.name);
            data.put("longitude", poi.latLng.longitude);
            data.put("latitude", poi.latLng.latitude);
            mComponent.fireEventMapEvent("poitap", data);
        }
    }

    /**
     * A cluster marker of the overlay goes to the overlay first.
     * Looks up the clicked marker in order: a managed marker, then its callout, then its label,
     * then the my-location point. Returning true consumes the click, so the map's default camera
     * move and info window do not happen. Returning false leaves them in place.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        if (mClusterOverlay != null && mClusterOverlay.onMarkerClick(marker)) {
            return true;
        }
        JSONObject data = new JSONObject();
        GoogleMapMarker wxMarker = markerMgr.getMarker(marker);
        if (wxMarker != null) {
            data.put("markerId", MapResourceUtils.getId(wxMarker.getId()));
            if (wxMarker.getCallout() != null) {
                // Read before hideMarkerCallout, which hides every shown callout and would
                // otherwise make this marker look hidden, so a second tap could not close it.
                boolean isCalloutShown = wxMarker.isCalloutShown();
                // 隐藏已显示的气泡
                markerMgr.hideMarkerCallout();
                // 是否常驻
                if (!wxMarker.getCallout().isAlwaysDisPlay()) {
                    // 显示或者隐藏气泡
                    if (isCalloutShown) {
                        wxMarker.hideCallout();
                    } else {
                        wxMarker.showCallout();
                    }
                }
            } else {
                // A marker without a callout toggles the native info window instead.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
            }
            mComponent.fireEventMapEvent("markertap", data);
            return true;
        }
        wxMarker = markerMgr.getCalloutToWXMarker(marker);
        if (wxMarker != null) {
            data.put("markerId", MapResourceUtils.getId(wxMarker.getId()));
            mComponent.fireEventMapEvent("callouttap", data);
            return true;
        }
        wxMarker = markerMgr.getLabelToWXMarker(marker);
        if (wxMarker != null) {
            data.put("markerId", MapResourceUtils.getId(wxMarker.getId()));
            mComponent.fireEventMapEvent("labeltap", data);
            return true;
        }
        if (wxMarker == null && equalsMyLocationMarker(marker.getPosition())) {
            // 点击非map、非marker、非polygon的情况下，marker 为当前定位点
            JSONObject point = new JSONObject();
            point.put("longitude", marker.getPosition().longitude);
            point.put("latitude", marker.getPosition().latitude);
            mComponent.fireEventMapEvent("anchorpointtap", point);
            return true;
        }
        return false;
    }

    /**
     * 根据地图上显示的区域调整比例尺，使指定的经纬度点都呈现在地图区域内。
     *
     * @param points
     */
    public void setincludePoints(JSONArray points, final int padding) {
        // Every point MapResourceUtils parses is folded into one bounds and the camera animates to
        // fit it, with padding pixels at each edge; with no parsable points nothing moves.
        // Example: points (10,20) and (12,25) give a southwest corner (10,20) and northeast corner
        // (12,25).
        postTask(new MapOperationTask() {
            @Override
            public void execute(GoogleMap googleMap) {
                ArrayList<LatLng> latLngs = MapResourceUtils.crateLatLngs(points);
                if (latLngs.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng l : latLngs) {
                        builder.include(l);
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
                }
            }
        });
    }

    /**
     * Only keys present are applied, in keySet order; an absent boolean reads as false. An
     * exception on one key is swallowed so the rest still apply, and unknown keys are ignored.
     * skew, rotate and showLocation go through postTask, the others act at once.
     */
    public void setSetting(JSONObject setting) {
        if (setting == null) {
            return;
        }
        for (String key : setting.keySet()) {
            try {
                switch (key) {
                    case "showScale": {
                        setScaleControlsEnabled(setting.getBooleanValue("showScale"));
                        break;
                    }
                    case "enableZoom": {
                        setZoomEnable(setting.getBooleanValue("enableZoom"));
                        break;
                    }
                    case "enableRotate": {
                        setRotateGesturesEnabled(setting.getBooleanValue("enableRotate"));
                        break;
                    }
                    case "enableScroll": {
                        setScrollGesturesEnabled(setting.getBooleanValue("enableScroll"));
                        break;
                    }
                    case "enableSatellite": {
                        setEnableSatellite(setting.getBooleanValue("enableSatellite"));
                        break;
                    }
                    case "enableTraffic": {
                        setEnableTraffic(setting.getBooleanValue("enableTraffic"));
                        break;
                    }
                    case "showCompass": {
                        setCompassEnabled(setting.getBooleanValue("showCompass"));
                        break;
                    }
                    case "skew": {
                        setTilt(setting.getFloatValue("skew"));
                        break;
                    }
                    case "rotate": {
                        setRotate(setting.getFloatValue("rotate"));
                        break;
                    }
                    case "showLocation": {
                        setMyLocation(setting.getBooleanValue("showLocation"));
                        break;
                    }
                    case "enableBuilding": {
                        setBuildingsEnabled(setting.getBooleanValue("enableBuilding"));
                        break;
                    }
                    case "enableOverlooking": {
                        setTiltGesturesEnabled(setting.getBooleanValue("enableOverlooking"));
                        break;
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Null before the map is ready.
     */
    public LatLng getCenterLatLng() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().target;
        }
        return null;
    }

    /**
     * Visible bounds from the current projection; null before the map is ready.
     */
    public LatLngBounds getLatLngBounds() {
        if (mGoogleMap != null) {
            return mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        }
        return null;
    }

    /**
     * -1 before the map is ready; a real zoom is never negative.
     */
    public float getZoom() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().zoom;
        }
        return -1;
    }

    /**
     * -1 before the map is ready; a real bearing lies from 0 to 360.
     */
    public float getBearing() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().bearing;
        }
        return -1;
    }

    /**
     * -1 before the map is ready; a real tilt is never negative.
     */
    public float getTilt() {
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().tilt;
        }
        return -1;
    }

    /**
     * Null before the map is ready, and also when the my-location layer is off or has no fix.
     */
    public Location getMyLocation() {
        if (mGoogleMap != null) {
            return mGoogleMap.getMyLocation();
        }
        return null;
    }

    @Override
    public WXSDKInstance getInstance() {
        // The managers call this during onMapReady, while mComponent is still set.
        return mComponent.getInstance();
    }

    @Override
    public UniGoogleMapView getGoogleMapView() {
        return this;
    }

    /**
     * Passed to ControlMgr in onMapReady.
     */
    public String getRef() {
        return mComponent.getRef();
    }

    /**
     * Null until onMapReady.
     */
    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    //地址是否是当前位置的经纬度
    private boolean equalsMyLocationMarker(LatLng latLng) {
        if (latLng == null || mGoogleMap == null || !mGoogleMap.isMyLocationEnabled()) {
            return false;
        }
        Location l = mGoogleMap.getMyLocation();
        // Requires an exact double match with the current location. Only true while the
        // my-location layer is enabled and has a fix.
        if (l != null && latLng.latitude == l.getLatitude() && latLng.longitude == l.getLongitude()) {
            return true;
        }
        return false;
    }

    /**
     * With a ready map the task runs synchronously on the calling thread; otherwise it waits in
     * the FIFO queue for onMapReady.
     */
    public void postTask(MapOperationTask task) {
        if (mGoogleMap != null) {
            task.execute(mGoogleMap);
        } else {
            mPendingTasks.offer(task);
        }
    }


    // 聚合功能相关开始------------------------------------------------------------------------
    private ClusterOverlay mClusterOverlay;

    public void createClusterOverlay(JSONObject data) {
        // gridSize defaults to 60 and is converted to pixels by WXViewUtils against the instance
        // viewport width; a non-integer value falls back to 60.
        int gridSize = 60;
        if (data.containsKey("gridSize")) {
            gridSize = UniUtils.getInteger(data.get("gridSize"), 60);
        }
        int size = WXViewUtils.getRealPxByWidth2(gridSize, getInstance().getInstanceViewPortWidthWithFloat());
        // Both options default to true when the key is absent; only an explicit false turns them
        // off.
        boolean isDefaultStyle = true;
        if (data.containsKey("enableDefaultStyle")) {
            isDefaultStyle = data.getBooleanValue("enableDefaultStyle");
        }
        boolean isZoomOnClick = true;
        if (data.containsKey("zoomOnClick")) {
            isZoomOnClick = data.getBooleanValue("zoomOnClick");
        }
        // An existing overlay is updated in place instead of being replaced.
        if (mClusterOverlay == null) {
            mClusterOverlay = new ClusterOverlay(this, size, isDefaultStyle, isZoomOnClick, getContext());
        } else {
            mClusterOverlay.updateClusterOverlay(size, isDefaultStyle, isZoomOnClick);
        }
    }

    public ClusterOverlay getClusterOverlay() {
        return mClusterOverlay;
    }

    /**
     * add cluster marker
     *
     * @param markers marker array
     */
    public void addCluster(JSONArray markers) {
        // Items with neither joinCluster true nor a clusterId are skipped, as are joinCluster
        // items whose position cannot be parsed.
        ArrayList<ClusterItem> list = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            JSONObject item = markers.getJSONObject(i);
            String markerId = MarkerMgr.getId(item);
            if (item.getBooleanValue("joinCluster")) {
                LatLng latLng = MapResourceUtils.crateLatLng(item);
                if (latLng != null) {
                    RegionItem regionItem = new RegionItem(markerId, latLng, item);
                    list.add(regionItem);
                }
            } else if (item.containsKey("clusterId")) {
                // A clusterId item only installs a custom renderer, on an overlay with default
                // settings when none exists yet.
                CustomClusterRender clusterRender = new CustomClusterRender(item.getString("clusterId"), markerId, item);
                if (mClusterOverlay == null) {
                    createClusterOverlay(new JSONObject());
                }
                mClusterOverlay.setClusterRenderer(clusterRender);
            }
        }
        // When no overlay exists, one is created with default settings, and the items collected
        // in this call are added to it.
        if (list.size() > 0) {
            if (mClusterOverlay == null) {
                createClusterOverlay(new JSONObject());
            }
            mClusterOverlay.addClusterItems(list);
        }
    }

    /**
     * remove cluster marker
     *
     * @param markerIds id list
     */
    public void removeCluster(JSONArray markerIds) {
        // No overlay or an empty id list is a no-op.
        if (mClusterOverlay != null && markerIds.size() > 0) {
            mClusterOverlay.removeClusterItems(markerIds);
        }
    }

    /**
     * An empty object when no overlay exists, so callers always get JSON.
     */
    public JSONObject getClusterInfo(Cluster cluster) {
        JSONObject info;
        if (mClusterOverlay != null) {
            info = mClusterOverlay.getClusterInfo(cluster);
        } else {
            info = new JSONObject();
        }
        return info;
    }

    /**
     * Has no effect before the overlay exists.
     */
    public void setClusterClickListener(OnClusterClickListener listener) {
        if (mClusterOverlay != null) {
            mClusterOverlay.setOnClusterClickListener(listener);
        }
    }

    /**
     * Has no effect before the overlay exists.
     */
    public void setClusterCreateListener(OnClusterCreateListener listener) {
        if (mClusterOverlay != null) {
            mClusterOverlay.setClusterCreateListener(listener);
        }
    }

    /**
     * Resets the overlay's state but keeps the overlay object.
     */
    public void clearCluster() {
        if (mClusterOverlay != null) {
            mClusterOverlay.reset();
        }
    }

    /**
     * Destroys the cluster overlay and then calls MapView's onDestroy directly, which bypasses
     * this class's onDestroy override and so leaves the queue, isDestroy, the component and the
     * bitmap untouched.
     */
    public void destroy() {
        if (null != mClusterOverlay) {
            mClusterOverlay.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Null, not an empty list, when no overlay exists.
     */
    public List<IUniMarker> getClusterAddMarkers() {
        if (mClusterOverlay != null) {
            return mClusterOverlay.getClusterAddMarkers();
        }
        return null;
    }

    // 聚合功能相关结束------------------------------------------------------------------------
    private String mCoverViewCalloutComponetRef;
    /**
     * The 1x1 ARGB_8888 bitmap from getGoogleMapAsync, recycled in onDestroy.
     */
    private Bitmap transparentBitmap;

    public void setCoverViewCalloutComponetRef(String componetRef) {
        mCoverViewCalloutComponetRef = componetRef;
    }

    public String getCoverViewCalloutComponetRef() {
        return mCoverViewCalloutComponetRef;
    }

    /**
     * Only the keys of info are used, each turned into a string for MarkerMgr; values are ignored,
     * and nothing happens before the map is ready.
     */
    public void updateMarkerCallout(Map info) {
        if (markerMgr != null) {
            for (Object o : info.keySet()) {
                markerMgr.updateMarkerCallout(o.toString());
            }
        }
    }
}
