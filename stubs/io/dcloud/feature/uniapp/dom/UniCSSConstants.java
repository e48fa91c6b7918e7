// Host runtime stand-in.
package io.dcloud.feature.uniapp.dom;

public class UniCSSConstants {
    public static boolean isUndefined(float value) { return Float.isNaN(value); }
}
