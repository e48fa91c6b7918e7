// Host runtime stand-in.
package com.taobao.weex.utils;

import android.content.res.Resources;

public class WXViewUtils {
    public static float getRealPxByWidth(float vp, float vw) {
        return vp * Resources.getSystem().getDisplayMetrics().widthPixels / vw;
    }

    public static int getRealPxByWidth2(float vp, float vw) { return Math.round(getRealPxByWidth(vp, vw)); }
    public static float getRealSubPxByWidth(float vp, float vw) { return getRealPxByWidth(vp, vw); }
}
