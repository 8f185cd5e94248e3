// Stand-in for the AMap SDK (com.amap.api.maps): map rendering replaced by a plain view (sdkstub.MapSurface) that
// keeps the camera and markers; used by this project's build.
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    /** No location button is drawn. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
