// Host runtime stand-in.
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.ui.component.WXComponent;

import java.util.*;

public class WXSDKInstance {
    private Context context;
    private List<FrameViewEventListener> listeners = new ArrayList<>();
    private Map<String, WXComponent> components = new HashMap<>();
    private boolean shown;

    public interface FrameViewEventListener {
        void onShowAnimationEnd();
    }

    public WXSDKInstance(Context context) { this.context = context; }
    public Context getContext() { return context; }
    /**
     * Fixed at 750 in this stub, while Weex returns the instance's own viewport width.
     */
    public float getInstanceViewPortWidthWithFloat() { return 750; }
    public void addFrameViewEventListener(FrameViewEventListener l) { listeners.add(l); }
    public void removeFrameViewEventListener(FrameViewEventListener l) { listeners.remove(l); }
    public boolean isFrameViewShow() { return shown; }

    /** Host: frame shown; tells the listeners once. */
    public void onShowAnimationEnd() {
        if (shown) return;
        shown = true;
        for (FrameViewEventListener l : new ArrayList<>(listeners)) l.onShowAnimationEnd();
    }

    /**
     * Events go nowhere in this stub, while Weex sends them to the page's script.
     */
    public void fireEvent(String ref, String type, Map<String, Object> params) {}
    public void registerComponent(WXComponent c) { components.put(c.getRef(), c); }
    public WXComponent getComponent(String ref) { return components.get(ref); }
}
