// Stand-in for the AMap location SDK (com.amap.api.location) used by this project's build: reports the device
// position from the system property pongladder.location (sdkstub.PlaceData), with the nearest known place's address.
package com.amap.api.location;

import android.content.Context;

import sdkstub.PlaceData;

public class AMapLocationClient {
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    /**
     * The context is ignored; AMap's client needs one to reach the system's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    /** Reports one fix to the listener on the main thread, unless stopped before. */
    public void startLocation() {
        mStarted = true;
        PlaceData.post(() -> {
            if (!mStarted || mListener == null) {
                return;
            }
            double[] position = PlaceData.devicePosition();
            AMapLocation location = new AMapLocation("lbs");
            location.setLatitude(position[0]);
            location.setLongitude(position[1]);
            location.setTime(System.currentTimeMillis());
            if (mOption.mNeedAddress) {
                PlaceData place = PlaceData.nearest(position[0], position[1]);
                location.mCity = place.city;
                location.mAddress = place.address;
                location.mCityCode = place.cityCode;
            }
            mListener.onLocationChanged(location);
        });
    }

    public void stopLocation() {
        mStarted = false;
    }

    public void onDestroy() {
        mStarted = false;
        mListener = null;
    }
}
