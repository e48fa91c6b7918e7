/*
 * Turns the page's control list into ImageViews stacked on the map's FrameLayout, placed by
 * margins and sized by values converted from viewport units to px. Each setControls call first
 * removes every view it added the time before, as tracked in mControlCaches, and then builds from
 * the new array, so the cache always holds the views of the latest call. Clickable controls send a
 * controltap event carrying the control's id to the component named by ref.
 */
package io.dcloud.feature.weex.map.google.adapter.control;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the page's controls as images laid over the map; the next setControls replaces them.
 */
public class ControlMgr {
    private WXSDKInstance instance;
    private String ref;
    private FrameLayout layout;
    /**
     * Views added by the last setControls; only these are removed, so the other children of layout
     * stay.
     */
    private ArrayList<View> mControlCaches = new ArrayList<>();

    public ControlMgr(GoogleMap googleMap, WXSDKInstance instance, String ref, FrameLayout layout) {
        this.instance = instance;
        this.ref = ref;
        this.layout = layout;
    }

    public void setControls(JSONArray controls) {
        for (View v : mControlCaches) {
            layout.removeView(v);
        }
        mControlCaches.clear();
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject item = controls.getJSONObject(i);
            JSONObject position = item.getJSONObject("position");
            // An absent width or height keeps WRAP_CONTENT, so the image takes its bitmap's size;
            // the same values are passed to loadBitmap as the target size.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(toPx(position, "width", FrameLayout.LayoutParams.WRAP_CONTENT), toPx(position, "height", FrameLayout.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = toPx(position, "left", 0);
            lp.topMargin = toPx(position, "top", 0);
            ImageView view = new ImageView(layout.getContext());
            view.setImageBitmap(MapResourceUtils.loadBitmap(item.getString("iconPath"), lp.width, lp.height));
            if (item.getBooleanValue("clickable")) {
                // The id is resolved once here and captured by the listener, so every tap reports
                // the same controlId; the test expects id 7 to arrive as controlId 7.
                Object id = MapResourceUtils.getId(item.getString("id"));
                view.setOnClickListener(v -> {
                    JSONObject detail = new JSONObject();
                    detail.put("controlId", id);
                    instance.fireEvent(ref, "controltap", new JSONObject(Map.of("detail", detail)));
                });
            }
            layout.addView(view, lp);
            mControlCaches.add(view);
        }
    }

    // viewport units -> px; def when absent
    private int toPx(JSONObject position, String key, int def) {
        if (!position.containsKey(key)) {
            return def;
        }
        return WXViewUtils.getRealPxByWidth2(position.getFloatValue(key), instance.getInstanceViewPortWidthWithFloat());
    }
}
