/*
 * Relays Alibaba OSS SaveCallback events to a Handler, one message per event, with the caller's
 * signal in what and a CallbackType in arg1. Success and progress both put only the object key in
 * obj, so the current and target counts of a progress event are not passed on. Failure puts the
 * object key joined to the exception message in obj.
 */
package com.brateren.pongladder.listener;

import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

public class DefaultSaveCallback extends SaveCallback {

    private int signal = 0;
    private Handler mHandler = null;

    public DefaultSaveCallback(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    @Override
    public void onSuccess(String objectKey) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = objectKey;
        _message.arg1 = CallbackType.TYPE_ONSUCCESS;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onProgress(String objectKey, int current, int target) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = objectKey;
        _message.arg1 = CallbackType.TYPE_ONPROGRESS;
        mHandler.sendMessage(_message);
    }

    @Override
    public void onFailure(String objectKey, OSSException e) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        // No separator is inserted: a key "a.jpg" and the message "timeout" give "a.jpgtimeout".
        _message.obj = objectKey + e.getMessage();
        _message.arg1 = CallbackType.TYPE_ONFAILURE;
        mHandler.sendMessage(_message);
    }

    public interface CallbackType {

        int TYPE_ONSUCCESS = 0;
        int TYPE_ONPROGRESS = 1;
        int TYPE_ONFAILURE = 2;
    }
}
