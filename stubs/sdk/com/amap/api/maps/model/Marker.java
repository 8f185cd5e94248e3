// Stand-in for the AMap SDK (com.amap.api.maps): map rendering replaced by a plain view (sdkstub.MapSurface) that
// keeps the camera and markers; used by this project's build.
package com.amap.api.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String mTitle;
    private final boolean mVisible;
    private final LatLng mPosition;
    private final Consumer<Marker> mShowInfoWindow;

    /** showInfoWindow is the map's way of showing this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> showInfoWindow) {
        mTitle = options.mTitle;
        mVisible = options.mVisible;
        mPosition = options.mPosition;
        mShowInfoWindow = showInfoWindow;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void showInfoWindow() {
        mShowInfoWindow.accept(this);
    }
}
