// Stand-in for the AMap location SDK (com.amap.api.location) used by this project's build: reports the device
// position from the system property pongladder.location (sdkstub.PlaceData), with the nearest known place's address.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
