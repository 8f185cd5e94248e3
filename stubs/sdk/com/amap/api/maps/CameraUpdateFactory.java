// Stand-in for the AMap SDK (com.amap.api.maps): map rendering replaced by a plain view (sdkstub.MapSurface) that
// keeps the camera and markers; used by this project's build.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
