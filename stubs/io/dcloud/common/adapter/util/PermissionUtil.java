// Host runtime stand-in.
package io.dcloud.common.adapter.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtil {
    public interface Request {
        void onGranted(String perName);
        void onDenied(String perName);
    }

    private record Pending(Activity activity, String[] names, Request request) {}
    private static Map<Integer, Pending> pending = new HashMap<>();

    public static void requestSystemPermissions(Activity activity, String[] names, int requestCode, Request request) {
        pending.put(requestCode, new Pending(activity, names, request));
        activity.requestPermissions(names, requestCode);
    }

    /** Host activity: Android answered; reports each grant state now. */
    public static void onRequestPermissionsResult(int requestCode) {
        Pending p = pending.remove(requestCode);
        if (p == null) return;
        for (String name : p.names) {
            if (p.activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) p.request.onGranted(name);
            else p.request.onDenied(name);
        }
    }
}
