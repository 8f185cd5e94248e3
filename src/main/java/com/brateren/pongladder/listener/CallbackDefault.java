/*
 * Forwards OkHttp call results to an Android Handler as messages whose what is the caller's
 * signal, so a screen can handle network replies on the handler's thread. A failure sends the
 * exception text in obj, unless the call was cancelled. A response sends its status code in arg1
 * and its body string in obj. A 401 response instead posts the shared HTTPResponseUtil handling
 * for that code and sends no message. The constructor extras are set as data on every message
 * sent.
 */
package com.brateren.pongladder.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brateren.pongladder.app.HTTPResponseUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class CallbackDefault implements Callback {

    private int mSignal = 0;
    private Handler mHandler = null;
    private Bundle extras = null;

    public CallbackDefault(int mSignal, Handler mHandler) {
        this.mSignal = mSignal;
        this.mHandler = mHandler;
    }

    public CallbackDefault(int mSignal, Handler mHandler, Bundle extras) {
        this.mSignal = mSignal;
        this.mHandler = mHandler;
        this.extras = extras;
    }

    @Override
    public void onFailure(Request request, IOException e) {

        Log.e("TAG", e.toString());

        // OkHttp reports cancel() as IOException("Canceled"); the caller dropped that call on
        // purpose.
        if ("Canceled".equals(e.getMessage())) {
            return;
        }
        // No HTTP status exists here, so arg1 stays 0; obj carries the error text, which
        // callers toast or parse like a body.
        Message _message = mHandler.obtainMessage();
        _message.what = mSignal;
        _message.obj = e.toString();
        _message.setData(extras);
        mHandler.sendMessage(_message);
    }

    @Override
    public void onResponse(Response response) throws IOException {

        // The 401 handling is posted rather than run inline, so it runs on the handler's thread
        // and not on OkHttp's callback thread.
        if (response.code() == 401) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    HTTPResponseUtil.getInstance().handleCode401();
                }
            });
        } else {

            Message _message = mHandler.obtainMessage();
            _message.what = mSignal;
            _message.arg1 = response.code();
            _message.obj = response.body().string();
            _message.setData(extras);
            mHandler.sendMessage(_message);
        }
    }
}
