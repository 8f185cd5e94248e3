/*
 * Reports the result of a RongIMClient operation that returns no value to a Handler, as a message
 * tagged with the caller's signal. arg1 holds a ResultType code, and on error obj holds the
 * RongIMClient.ErrorCode. The constructor extras are set as data only on success, so an error
 * message carries no extras.
 */
package com.brateren.pongladder.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import io.rong.imlib.RongIMClient;

public class DefaultOperationCallback extends RongIMClient.OperationCallback {

    private int signal = 0;
    private Handler mHandler = null;
    private Bundle mExtras = null;

    public DefaultOperationCallback(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    public DefaultOperationCallback(int signal, Handler mHandler, Bundle mExtras) {
        this.signal = signal;
        this.mHandler = mHandler;
        this.mExtras = mExtras;
    }

    @Override
    public void onSuccess() {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.arg1 = ResultType.RESULT_SUCCESS;
        if (mExtras != null) {

            _message.setData(mExtras);
        }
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
     * The arg1 values that tell a success message from an error message under the same signal.
     */
    public interface ResultType {

        int RESULT_SUCCESS = 0;
        int RESULT_ERROR = 1;
    }
}
