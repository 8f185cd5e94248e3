// Stand-in for the AMap location SDK (com.amap.api.location) used by this project's build: reports the device
// position from the system property pongladder.location (sdkstub.PlaceData), with the nearest known place's address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String mCity;
    String mAddress;
    String mCityCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCityCode() {
        return mCityCode;
    }
}
