// Host runtime stand-in.
package io.dcloud.feature.weex.extend;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.Map;

public class DCCoverViewComponent extends UniVContainer<FrameLayout> {
    public DCCoverViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) { super(instance, parent, data); }

    @Override
    protected FrameLayout initComponentHostView(Context context) { return new FrameLayout(context); }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        Object id = child.getAttrs().get("markerId");
        if (id != null && getParent() instanceof IDCCoverViewUpdate p) p.update(Map.of(id.toString(), child.getRef()));
    }
}
