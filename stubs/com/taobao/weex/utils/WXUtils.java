// Host runtime stand-in.
package com.taobao.weex.utils;

public class WXUtils {
    public static float getFloat(Object v) {
        try {
            return Float.parseFloat(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
