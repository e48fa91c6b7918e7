// Host runtime stand-in.
package io.dcloud.common.util;

public class PdrUtil {
    public static boolean isEmpty(Object o) {
        return o == null || o.toString().isEmpty() || "null".equals(o.toString());
    }
}
