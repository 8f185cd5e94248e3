// Stand-in for the Google Maps SDK (com.google.android.gms.maps) used by this project's build: map rendering
// replaced by a plain view (sdkstub.MapSurface) that keeps the camera and markers.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Unlike the Maps SDK, a null target or a tilt outside 0 to 90 is accepted.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
