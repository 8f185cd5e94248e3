/*
 * Registers one LocationListener with the GPS and network providers when a location permission is
 * granted, and keeps the listener so stopLocation can unregister it. recycleRes unregisters the
 * listener and clears both fields. location must not be called after recycleRes, because the
 * manager is then null.
 */
package com.brateren.pongladder.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 *  谷歌地图Utils
 */
public class GoogleMapUtils {

    private LocationManager mLocationManager = null;
    private Context mContext = null;
    private LocationListener listener = null;

    public GoogleMapUtils(Context context) {
        mContext = context;
        init(mContext);
    }

    private void init(Context context) {
        mLocationManager = ((LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * 开始定位
     * @param listener
     */
    public void location(LocationListener listener) {
        // Either fine or coarse permission is enough; with neither, nothing is registered and the
        // listener is not kept.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.listener = listener;
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A minimum time and distance of zero ask for updates as often as the provider
                // sends them; when both providers are on, the listener gets fixes from each.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
            }

            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Unregisters only when a listener was kept and a location permission is still granted.
        if (mLocationManager != null && listener != null
                && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mLocationManager.removeUpdates(listener);
        }
    }

    /**
     * 回收资源
     */
    public void recycleRes() {
        if (mLocationManager != null) {
            stopLocation();
        }
        mLocationManager = null;
        listener = null;
    }

}
