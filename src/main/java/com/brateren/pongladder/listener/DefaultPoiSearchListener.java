/*
 * Hands AMap POI search results to a Handler, one message per callback. Each message has the
 * caller's signal in what, a CallbackType in arg1 saying whether a result page or a single POI
 * item arrived, the result object in obj, and the SDK's result code in arg2. No code is filtered
 * out here, so the receiver sees failures as well as successes and tells them apart by arg2.
 */
package com.brateren.pongladder.listener;

import android.os.Handler;
import android.os.Message;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

public class DefaultPoiSearchListener implements PoiSearch.OnPoiSearchListener {

    private int signal = 0;
    private Handler mHandler = null;

    public DefaultPoiSearchListener(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = poiResult;
        _message.arg1 = CallbackType.TYPE_POI_SEARCHED;
        _message.arg2 = code;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = poiItem;
        _message.arg1 = CallbackType.TYPE_POIITEM_SEARCHED;
        _message.arg2 = code;
        mHandler.sendMessage(_message);
    }

    public interface CallbackType {

        int TYPE_POI_SEARCHED = 0;
        int TYPE_POIITEM_SEARCHED = 1;
    }
}
