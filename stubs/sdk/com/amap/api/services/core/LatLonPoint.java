// Replacement for the AMap search SDK (com.amap.api.services) used by this project's build: a small working search
// over the places of sdkstub/places.txt (sdkstub.PlaceData); asynchronous results come on the main thread, code 0.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
