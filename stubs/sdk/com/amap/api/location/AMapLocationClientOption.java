// Stand-in for the AMap location SDK (com.amap.api.location) used by this project's build: reports the device
// position from the system property pongladder.location (sdkstub.PlaceData), with the nearest known place's address.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean mNeedAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /**
     * Ignored here: the client always reports one fix, unlike AMap's continuous default.
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
