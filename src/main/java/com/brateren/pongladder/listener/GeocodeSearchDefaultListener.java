/*
 * Forwards AMap geocoding results to a Handler, with the caller's signal in what, the result in
 * obj, and a MethodType code in arg1. The MethodType tells a coordinates-to-address lookup from an
 * address-to-coordinates one. Only code 0 is forwarded; any other code produces no message at all.
 */
package com.brateren.pongladder.listener;

import android.os.Handler;
import android.os.Message;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

public class GeocodeSearchDefaultListener implements GeocodeSearch.OnGeocodeSearchListener {

    private int signal = 0;
    private Handler mHandler = null;

    public GeocodeSearchDefaultListener(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {

        if (code == 0) {

            Message _message = mHandler.obtainMessage();
            _message.what = signal;
            _message.obj = regeocodeResult;
            _message.arg1 = MethodType.TYPE_ONREGEOCODESEARCHED;
            mHandler.sendMessage(_message);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {

        // As in onRegeocodeSearched, a nonzero code sends nothing, so a caller waiting on this
        // signal gets no reply for that search.
        if (code == 0) {

            Message _message = mHandler.obtainMessage();
            _message.what = signal;
            _message.obj = geocodeResult;
            _message.arg1 = MethodType.TYPE_ONGEOCODESEARCHED;
            mHandler.sendMessage(_message);
        }
    }

    public interface MethodType {

        // 将经纬度转换为地理信息的回调
        int TYPE_ONREGEOCODESEARCHED = 0;

        // 将地理信息转换为经纬度的回调
        int TYPE_ONGEOCODESEARCHED = 1;
    }
}
