// Host runtime stand-in.
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsVContainer<T extends ViewGroup> extends WXComponent<T> {
    private List<WXComponent> children = new ArrayList<>();

    public AbsVContainer(WXSDKInstance instance, AbsVContainer parent, AbsComponentData data) { super(instance, parent, data); }

    /** -1 or out of range appends. */
    public void addChild(WXComponent child, int index) {
        // Weex drops an index below -1 and attaches views later; this stub appends and attaches at
        // once.
        boolean append = index < 0 || index >= children.size();
        children.add(append ? children.size() : index, child);
        if (getHostView() != null && child.getHostView() != null) getHostView().addView(child.getHostView(), append ? -1 : index);
    }

    public int getChildCount() { return children.size(); }
    public WXComponent getChild(int index) { return children.get(index); }
}
