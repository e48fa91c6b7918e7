// Host runtime stand-in.
package io.dcloud.feature.uniapp.utils;

import com.taobao.weex.utils.WXViewUtils;

public class UniViewUtils {
    public static float getRealPxByWidth(float vp, float vw) { return WXViewUtils.getRealPxByWidth(vp, vw); }
}
