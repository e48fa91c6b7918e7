/*
 * Static helpers that turn page values into map types: coordinates from latitude and longitude
 * fields, colours from hex strings, ids back into page-facing values, and bitmaps from local
 * files. Bad input does not throw. It yields null, black or the text itself, or the item is
 * skipped, so callers check for null wherever they need a point or a bitmap.
 */
package io.dcloud.feature.weex.map.google.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

/**
 * Parsing of the page's coordinates, colours and ids, and the one image loader that markers,
 * controls and ground overlays share.
 */
public class MapResourceUtils {

    /**
     * Null when either value cannot be read as a number.
     */
    public static LatLng crateLatLng(Object latitude, Object longitude) {
        try {
            // String.valueOf accepts numbers and numeric text alike, e.g. 39.9 or "39.9". A null
            // value becomes "null", which fails to parse and gives null. LatLng clamps latitude to
            // ±90 and wraps longitude.
            return new LatLng(Double.parseDouble(String.valueOf(latitude)), Double.parseDouble(String.valueOf(longitude)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static LatLng crateLatLng(JSONObject item) {
        return item == null ? null : crateLatLng(item.get("latitude"), item.get("longitude"));
    }

    /**
     * Items that give no point are skipped; a null array gives an empty list.
     */
    public static ArrayList<LatLng> crateLatLngs(JSONArray array) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        if (array != null) {
            for (Object o : array) {
                // Non-object entries, such as bare numbers, are skipped too.
                LatLng latLng = o instanceof JSONObject ? crateLatLng((JSONObject) o) : null;
                if (latLng != null) {
                    latLngs.add(latLng);
                }
            }
        }
        return latLngs;
    }

    /**
     * #RRGGBB, or #RRGGBBAA with the alpha last as the page gives it. Anything else is black.
     */
    public static int getColor(String color) {
        try {
            if (color.length() == 9) {
                // Moves the trailing alpha to the front, where Color.parseColor reads it:
                // "#11223380" becomes "#80112233".
                color = "#" + color.substring(7) + color.substring(1, 7);
            }
            // A null string throws NullPointerException, which is caught, so null also gives
            // black.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /**
     * The id as the page gets it back: a number when the text is numeric, else the text.
     */
    public static Object getId(String id) {
        try {
            // "12" and "012" both give 12, "a1" stays "a1", and text beyond int range stays text.
            return Integer.valueOf(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }

    public static boolean equalsLocation(Location a, Location b) {
        // Two nulls are equal by the identity test. Only the coordinates are compared, not
        // accuracy, time or altitude.
        return a == b || (a != null && b != null && a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude());
    }

    /**
     * Loads a local image (a file path, "file://" allowed) scaled to width x height pixels; a size
     * of 0 or less keeps the image's own (one given side keeps the aspect). Null when there is no
     * usable image.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith("file://")) {
            // Only this scheme is stripped. Any other URL form stays as it is and fails the isFile
            // check.
            path = path.substring(7);
        }
        Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null || (width <= 0 && height <= 0)) {
            return bitmap;
        }
        if (width <= 0) {
            // The missing side follows the aspect ratio: a 200x100 image asked for height 50 gets
            // width 200*50/100 = 100. Integer division rounds down, and Math.max keeps at least 1
            // pixel.
            width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        } else if (height <= 0) {
            height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        }
        // Filtering is on for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
