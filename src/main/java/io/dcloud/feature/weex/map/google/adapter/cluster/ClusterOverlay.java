/*
 * Owns every marker drawn for clustered items: lone items as GoogleMapMarker page markers, and
 * groups as map markers or renderer-drawn markers. Every change funnels into assignClusters. It
 * regroups from scratch, removes all old group markers, keeps the page markers of items that are
 * still alone and removes the rest. clusterMarkers maps each group marker back to its Cluster, so
 * onMarkerClick can tell group clicks from other clicks. After each pass the create listener hears
 * of the new list of groups.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the page's joinCluster markers on the screen and draws the groups. In item order, an item
 * joins the first cluster whose centre (its first item) lies at most gridSize pixels away on the
 * screen at the current camera, else it starts a cluster. This is done again whenever the items,
 * the settings or the renderers change and whenever the camera comes to rest (onCameraIdle). An
 * item alone is drawn as its own page marker; a larger cluster as one marker.
 */
public class ClusterOverlay {
    private final UniGoogleMapView mapView;
    private final Context context;
    private int gridSize;
    private boolean defaultStyle;
    private boolean zoomOnClick;
    /**
     * Insertion order is the grouping order, so the first-added item in a screen area becomes its
     * centre. Re-putting an existing id keeps that item's old place.
     */
    private final Map<String, ClusterItem> items = new LinkedHashMap<>();
    /**
     * Keyed by cluster id, which is positional ("1", "2", ...), so a renderer applies to whichever
     * group gets that number in a pass.
     */
    private final Map<String, CustomClusterRender> renders = new HashMap<>();
    /** The page markers of the items that stand alone, kept over a grouping while they still do. */
    private Map<ClusterItem, IUniMarker> singles = new LinkedHashMap<>();
    /**
     * Rebuilt on every pass; its keys are exactly the group markers on the map now.
     */
    private final Map<Marker, Cluster> clusterMarkers = new HashMap<>();
    private OnClusterClickListener clickListener;
    private OnClusterCreateListener createListener;

    public ClusterOverlay(UniGoogleMapView mapView, int gridSize, boolean defaultStyle, boolean zoomOnClick, Context context) {
        this.mapView = mapView;
        this.context = context;
        this.gridSize = gridSize;
        this.defaultStyle = defaultStyle;
        this.zoomOnClick = zoomOnClick;
    }

    public void updateClusterOverlay(int gridSize, boolean defaultStyle, boolean zoomOnClick) {
        this.gridSize = gridSize;
        this.defaultStyle = defaultStyle;
        this.zoomOnClick = zoomOnClick;
        assignClusters();
    }

    /** An item whose id is already present replaces that item. */
    public void addClusterItems(List<ClusterItem> list) {
        for (ClusterItem item : list) {
            // Re-adding the same id replaces the item in place, keeping its position in the
            // grouping order.
            items.put(item.getId(), item);
        }
        assignClusters();
    }

    public void removeClusterItems(JSONArray ids) {
        for (Object id : ids) {
            // ids may be numbers or text; String.valueOf makes 5 and "5" remove the same item.
            items.remove(String.valueOf(id));
        }
        assignClusters();
    }

    /** Takes every item, renderer and marker off the map. */
    public void reset() {
        items.clear();
        renders.clear();
        // With no items, the pass removes every group and single marker and reports an empty list
        // to the create listener.
        assignClusters();
    }

    public void onDestroy() {
        // The listeners are cleared before reset, so the final empty pass is not reported.
        clickListener = null;
        createListener = null;
        reset();
    }

    public void onCameraIdle() {
        assignClusters();
    }

    public void setClusterRenderer(CustomClusterRender render) {
        renders.put(render.clusterId, render);
        assignClusters();
    }

    public void setOnClusterClickListener(OnClusterClickListener listener) {
        clickListener = listener;
    }

    public void setClusterCreateListener(OnClusterCreateListener listener) {
        createListener = listener;
    }

    public List<IUniMarker> getClusterAddMarkers() {
        return new ArrayList<>(singles.values());
    }

    /**
     * True when the marker is a cluster's (more than one item): the click listener hears of it and,
     * with zoomOnClick, the camera moves to show all its items.
     */
    public boolean onMarkerClick(Marker marker) {
        // Markers of lone items are never keys here, so clicks on them return false and are left
        // to other code.
        Cluster cluster = clusterMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        if (clickListener != null) {
            clickListener.onClick(marker, cluster);
        }
        if (zoomOnClick) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (ClusterItem item : cluster.items) {
                builder.include(item.getPosition());
            }
            // gridSize also serves as the padding, in pixels, around the bounds.
            mapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), gridSize));
        }
        return true;
    }

    public JSONObject getClusterInfo(Cluster cluster) {
        JSONObject info = new JSONObject();
        // Numeric ids go back to the page as numbers: cluster "2" gives 2.
        info.put("clusterId", MapResourceUtils.getId(cluster.id));
        // The reported centre is the first item's position, not an average of the items.
        LatLng position = cluster.items.get(0).getPosition();
        JSONObject center = new JSONObject();
        center.put("latitude", position.latitude);
        center.put("longitude", position.longitude);
        info.put("center", center);
        JSONArray ids = new JSONArray();
        for (ClusterItem item : cluster.items) {
            ids.add(MapResourceUtils.getId(item.getId()));
        }
        info.put("markerIds", ids);
        return info;
    }

    private void assignClusters() {
        GoogleMap map = mapView.getGoogleMap();
        Projection projection = map.getProjection();
        List<Cluster> clusters = new ArrayList<>();
        for (ClusterItem item : items.values()) {
            // Screen positions depend on the current camera, so the same items can group
            // differently after a zoom.
            Point p = projection.toScreenLocation(item.getPosition());
            Cluster joined = null;
            for (Cluster c : clusters) {
                // Distance is measured in straight-line pixels to the cluster's first item, not to
                // its nearest member. With gridSize 50, items at x = 0, 40 and 80 on one row give
                // {0, 40} and {80}, because 80 lies 80 pixels from the centre at 0.
                if (Math.hypot(p.x - c.point.x, p.y - c.point.y) <= gridSize) {
                    joined = c;
                    break;
                }
            }
            if (joined == null) {
                clusters.add(new Cluster(item, p));
            } else {
                joined.items.add(item);
            }
        }
        // All previous group markers go, custom ones through their page marker, so groups are
        // always drawn afresh.
        for (Cluster c : clusterMarkers.values()) {
            c.remove();
        }
        clusterMarkers.clear();
        Map<ClusterItem, IUniMarker> kept = new LinkedHashMap<>();
        List<Cluster> created = new ArrayList<>();
        for (Cluster c : clusters) {
            ClusterItem first = c.items.get(0);
            if (c.items.size() == 1) {
                // Taking the item out of singles marks its marker as kept. Whatever is left in
                // singles afterwards belongs to items that are no longer alone or are gone.
                IUniMarker m = singles.remove(first);
                kept.put(first, m != null ? m : new GoogleMapMarker(mapView, first.getId(), first.getItem()));
                continue;
            }
            // Numbering counts only groups of two or more, in grouping order, so the first such
            // group is "1" even when lone items came before it.
            c.id = String.valueOf(created.size() + 1);
            CustomClusterRender render = renders.get(c.id);
            if (render != null) {
                // The renderer draws at the first item's position, and the map marker of its page
                // marker becomes the click key.
                c.custom = render.draw(mapView, first.getPosition());
                c.marker = c.custom.getMarker();
            } else {
                MarkerOptions options = new MarkerOptions().position(first.getPosition());
                // With defaultStyle, the count bitmap is centred on the point. Otherwise a default
                // pin is used, with the count as its title.
                if (defaultStyle) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(countBitmap(c.items.size()))).anchor(0.5f, 0.5f);
                } else {
                    options.title(String.valueOf(c.items.size()));
                }
                c.marker = map.addMarker(options);
            }
            clusterMarkers.put(c.marker, c);
            created.add(c);
        }
        // Lone items are removed only after the new markers exist, so an item that stays alone
        // never disappears in between.
        for (IUniMarker m : singles.values()) {
            m.remove();
        }
        singles = kept;
        // Called on every pass with only the groups of two or more items, which may be an empty
        // list.
        if (createListener != null) {
            createListener.onClusterCreate(created);
        }
    }

    /** The default style: a solid circle, 40dp across, with the item count in it. */
    private Bitmap countBitmap(int count) {
        // For example, density 2.0 gives an 80-pixel bitmap with 32-pixel text.
        int d = (int) (40 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3385FF);
        canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(d * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the digits vertically.
        canvas.drawText(String.valueOf(count), d / 2f, d / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }
}
