// Host runtime stand-in.
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
}
