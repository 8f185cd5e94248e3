/*
 * Turns every edit of a text field into three handler messages, so text changes are handled in the
 * handler's own message loop.
 */
package com.brateren.pongladder.listener;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports text changes to mHandler: what is mSignal, arg1 the phase (0 beforeTextChanged,
 * 1 onTextChanged, 2 afterTextChanged) and obj the text (the Editable for phase 2).
 */
public class DefaultTextWatcher implements TextWatcher {

    private int mSignal = 0;
    private Handler mHandler = null;

    public DefaultTextWatcher(int signal, Handler handler) {
        this.mSignal = signal;
        this.mHandler = handler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        send(0, s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        send(1, s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        send(2, s);
    }

    private void send(int phase, Object text) {
        // obtainMessage takes a pooled message already aimed at mHandler.
        Message _message = mHandler.obtainMessage();
        _message.what = mSignal;
        _message.arg1 = phase;
        _message.obj = text;
        // Delivery is queued, so obj is the live text object, which can hold later edits by the
        // time it is handled.
        mHandler.sendMessage(_message);
    }
}
