// Host runtime stand-in.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.layout.UniContentBoxMeasurement;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private WXSDKInstance instance;
    private AbsVContainer parent;
    private AbsComponentData data;
    private UniContentBoxMeasurement measurement;
    private T host;

    public WXComponent(WXSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        this.instance = instance;
        this.parent = parent;
        this.data = data;
        instance.registerComponent(this);
    }

    protected abstract T initComponentHostView(Context context);

    /** Host: makes and sizes the host view. */
    public void createView() {
        // Sizes the view straight from the width and height styles or the content measurement,
        // while Weex takes the size from its layout engine.
        host = initComponentHostView(getContext());
        Map<String, Object> s = data.getStyles();
        int w = s.containsKey("width") ? px(s.get("width")) : LayoutParams.MATCH_PARENT, h = LayoutParams.WRAP_CONTENT;
        if (s.containsKey("height")) {
            h = px(s.get("height"));
        } else if (measurement != null) {
            measurement.measureInternal(w < 0 ? getContext().getResources().getDisplayMetrics().widthPixels : w, Float.NaN, 0, 0);
            h = Math.round(measurement.getMeasureHeight());
        }
        host.setLayoutParams(new LayoutParams(w, h));
        Object bg = s.get("backgroundColor");
        if (bg != null) host.setBackgroundColor(Color.parseColor(bg.toString()));
    }

    private int px(Object vp) {
        return WXViewUtils.getRealPxByWidth2(WXUtils.getFloat(vp), instance.getInstanceViewPortWidthWithFloat());
    }

    public T getHostView() { return host; }
    public WXSDKInstance getInstance() { return instance; }
    public Context getContext() { return instance.getContext(); }
    public String getRef() { return data.getRef(); }
    public AbsVContainer getParent() { return parent; }
    public Map<String, Object> getAttrs() { return data.getAttrs(); }
    /**
     * Only stores the attributes, while Weex also applies each one to the component.
     */
    public void updateAttrs(Map<String, Object> attrs) { data.getAttrs().putAll(attrs); }
    public boolean containsEvent(String type) { return data.getEvents().contains(type); }
    public void fireEvent(String type, Map<String, Object> params) { instance.fireEvent(getRef(), type, params); }
    public void setContentBoxMeasurement(UniContentBoxMeasurement m) { measurement = m; }
    public void onActivityPause() {}
    public void onActivityResume() {}
    public void onActivityDestroy() {}
    public void destroy() {}
}
