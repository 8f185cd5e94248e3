// Stand-in for the Google Maps SDK (com.google.android.gms.maps) used by this project's build: map rendering
// replaced by a plain view (sdkstub.MapSurface) that keeps the camera and markers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
