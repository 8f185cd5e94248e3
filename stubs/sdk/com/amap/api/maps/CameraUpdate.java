// Stand-in for the AMap SDK (com.amap.api.maps): map rendering replaced by a plain view (sdkstub.MapSurface) that
// keeps the camera and markers; used by this project's build.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
