/*
 * Generic Handler bridge for a RongIMClient call that yields a value of type T; what is always the
 * caller's signal. Success sends the value in obj with RESULT_SUCCESS in arg1, plus the
 * constructor extras as data if any were given. An error sends the RongIMClient.ErrorCode in obj
 * with RESULT_ERROR and no extras.
 */
package com.brateren.pongladder.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import io.rong.imlib.RongIMClient;

public class DefaultResultCallback<T> extends RongIMClient.ResultCallback<T> {

    private int signal = 0;
    private Handler mHandler = null;
    private Bundle mExtras = null;

    public DefaultResultCallback(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    public DefaultResultCallback(int signal, Handler mHandler, Bundle mExtras) {
        this.signal = signal;
        this.mHandler = mHandler;
        this.mExtras = mExtras;
    }

    @Override
    public void onSuccess(T t) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = t;
        if (mExtras != null) {

            _message.setData(mExtras);
        }
        _message.arg1 = ResultType.RESULT_SUCCESS;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = errorCode;
        _message.arg1 = ResultType.RESULT_ERROR;
        mHandler.sendMessage(_message);
    }

    /**
     * arg1 tells the receiver whether obj holds a T or an ErrorCode before it casts obj.
     */
    public interface ResultType {

        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;
    }
}
