// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Delivers its GoogleMap to getMapAsync on the main looper once onCreate has run, then reports the
 * map loaded.
 */
public class MapView extends FrameLayout {
    private final GoogleMapOptions options;
    private GoogleMap map;
    private boolean created, resumed, destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.options = options;
    }

    public void onCreate(Bundle savedInstanceState) { created = true; }
    public void onResume() { resumed = true; }
    public void onPause() { resumed = false; }
    public void onDestroy() { destroyed = true; resumed = false; }
    public boolean isResumed() { return resumed; }
    public boolean isDestroyed() { return destroyed; }
    public GoogleMapOptions getMapOptions() { return options; }

    public void getMapAsync(OnMapReadyCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        // If onCreate has not run when this task runs, the stub drops the callback for good, while
        // the SDK keeps it until the map exists.
        handler.post(() -> {
            if (created) {
                if (map == null) {
                    map = new GoogleMap(this);
                }
                callback.onMapReady(map);
                handler.post(map::loaded);
            }
        });
    }
}
