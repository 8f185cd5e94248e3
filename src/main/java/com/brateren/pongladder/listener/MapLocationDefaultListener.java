/*
 * Sends each non-null AMap location fix to a Handler, as a message with the caller's signal in
 * what, the AMapLocation in obj, and TYPE_ONLOCATIONCHANGED_AMAPLOCATION in arg1.
 */
package com.brateren.pongladder.listener;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * 默认高德定位回调
 */
public class MapLocationDefaultListener implements AMapLocationListener {

    private int mSignal = 0;
    private Handler mHandler = null;

    public MapLocationDefaultListener(int mSignal, Handler mHandler) {
        this.mSignal = mSignal;
        this.mHandler = mHandler;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // A null fix is dropped, so the receiver can use obj without a null check. The fix's own
        // error code is not checked here.
        if (aMapLocation != null) {

            Message _message = mHandler.obtainMessage();
            _message.what = mSignal;
            _message.obj = aMapLocation;
            _message.arg1 = CallbackType.TYPE_ONLOCATIONCHANGED_AMAPLOCATION;
            mHandler.sendMessage(_message);
        }
    }

    public interface CallbackType {

        // 位置改变时的回调
        int TYPE_ONLOCATIONCHANGED_AMAPLOCATION = 0;
    }
}
