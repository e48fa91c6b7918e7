// Stand-in for the Google Maps SDK (whose renderer needs Google Play services on a device).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private String mapId;

    public GoogleMapOptions mapId(String mapId) {
        this.mapId = mapId;
        return this;
    }

    public String getMapId() {
        return mapId;
    }
}
