/*
 * Bridges android.location callbacks onto a Handler, so location events arrive as messages on the
 * handler's thread. Every message carries the caller's signal in what, the constructor extras as
 * its data, and a LocationStatus code in arg1 telling which callback fired. obj holds the new
 * Location or the provider name. For a status change, obj holds a Bundle with the provider and the
 * status.
 */
package com.brateren.pongladder.listener;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 系统默认定位回调
 */
public class DefaultLocationListener implements LocationListener {

    private int signal = 0;
    private Handler mHandler = null;
    private Bundle mExtras = null;

    public DefaultLocationListener(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    public DefaultLocationListener(int signal, Handler mHandler, Bundle mExtras) {
        this.signal = signal;
        this.mHandler = mHandler;
        this.mExtras = mExtras;
    }

    @Override
    public void onLocationChanged(Location location) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = location;
        _message.setData(mExtras);
        _message.arg1 = LocationStatus.TYPE_ONLOCATIONCHANGED;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        Message _message = mHandler.obtainMessage();
        // The system may pass null extras, so a new Bundle is made before "provider" and "status"
        // are stored. A non-null Bundle is written into directly, so its existing keys also reach
        // the receiver.
        if (extras == null) {

            extras = new Bundle();
        }
        extras.putString("provider", provider);
        extras.putInt("status", status);
        _message.what = signal;
        _message.obj = extras;
        // The constructor extras go into the message data, separate from obj, so the receiver
        // reads the status fields from obj and its own extras from getData.
        _message.setData(mExtras);
        _message.arg1 = LocationStatus.TYPE_ONSTATUSCHANGED;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onProviderEnabled(String provider) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = provider;
        _message.setData(mExtras);
        _message.arg1 = LocationStatus.TYPE_ONPROVIDERENABLED;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onProviderDisabled(String provider) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = provider;
        _message.setData(mExtras);
        _message.arg1 = LocationStatus.TYPE_ONPROVIDERDISABLED;
        mHandler.sendMessage(_message);
    }

    /**
     * 系统位置服务接口回调类型
     */
    public interface LocationStatus {

        // 位置改变时的回调
        int TYPE_ONLOCATIONCHANGED = 0;

        // 位置工具状态改变的回调
        int TYPE_ONSTATUSCHANGED = 1;

        // 位置工具状态可用的回调
        int TYPE_ONPROVIDERENABLED = 2;

        // 位置工具状态不可用的回调
        int TYPE_ONPROVIDERDISABLED = 3;
    }
}
