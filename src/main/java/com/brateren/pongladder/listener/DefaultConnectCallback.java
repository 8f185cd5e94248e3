/*
 * Relays the outcome of a RongIMClient connect attempt to a Handler. Each callback sends one
 * message with what set to the caller's signal and arg1 set to a ConnectStatus code. On success
 * obj holds the connected user id, and on error it holds the RongIMClient.ErrorCode. For an
 * incorrect token obj is left unset.
 */
package com.brateren.pongladder.listener;

import android.os.Handler;
import android.os.Message;

import io.rong.imlib.RongIMClient;

/**
 * 默认融云服务器连接结果的回调
 */
public class DefaultConnectCallback extends RongIMClient.ConnectCallback {

    private int signal = 0;

    private Handler mHandler = null;

    public DefaultConnectCallback(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    @Override
    public void onTokenIncorrect() {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.arg1 = ConnectStatus.TOKEN_INCORRECT;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onSuccess(String userId) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = userId;
        _message.arg1 = ConnectStatus.CONNECT_SUCCESS;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = errorCode;
        _message.arg1 = ConnectStatus.CONNECT_ERROR;
        mHandler.sendMessage(_message);
    }

    /**
     * The receiver compares arg1 against these values to tell the three outcomes apart, since what
     * is the same signal for all of them.
     */
    public interface ConnectStatus {

        int TOKEN_INCORRECT = 0;
        int CONNECT_SUCCESS = 1;
        int CONNECT_ERROR = 2;
    }
}
