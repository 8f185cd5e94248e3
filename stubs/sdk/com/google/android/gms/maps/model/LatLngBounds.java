// Stand-in for the Google Maps SDK (com.google.android.gms.maps) used by this project's build: map rendering
// replaced by a plain view (sdkstub.MapSurface) that keeps the camera and markers.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unlike the Maps SDK, a southwest above northeast is not rejected.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
