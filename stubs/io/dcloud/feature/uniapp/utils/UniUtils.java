// Host runtime stand-in.
package io.dcloud.feature.uniapp.utils;

import com.taobao.weex.utils.WXUtils;

public class UniUtils {
    public static float getFloat(Object v) { return WXUtils.getFloat(v); }

    public static Integer getInteger(Object v, Integer def) {
        try {
            return (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
