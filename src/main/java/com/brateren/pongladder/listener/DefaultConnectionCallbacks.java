/*
 * Turns GoogleApiClient connection events into Handler messages tagged with the caller's signal,
 * with a ConnectionType code in arg1 saying which event occurred. onConnected passes the
 * connection hint Bundle in obj, and onConnectionSuspended passes the suspension cause. Both
 * attach the constructor extras as message data, but only when extras were supplied.
 */
package com.brateren.pongladder.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;

public class DefaultConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    private int signal = 0;
    private Handler mHandler = null;
    private Bundle mExtras = null;

    public DefaultConnectionCallbacks(int signal, Handler mHandler) {
        this.signal = signal;
        this.mHandler = mHandler;
    }

    public DefaultConnectionCallbacks(int signal, Handler mHandler, Bundle mExtras) {
        this.signal = signal;
        this.mHandler = mHandler;
        this.mExtras = mExtras;
    }

    @Override
    public void onConnected(Bundle bundle) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        _message.obj = bundle;
        _message.arg1 = ConnectionType.TYPE_ONCONNECTED;
        if (mExtras != null) {

            _message.setData(mExtras);
        }
        mHandler.sendMessage(_message);
    }

    @Override
    public void onConnectionSuspended(int i) {

        Message _message = mHandler.obtainMessage();
        _message.what = signal;
        // The int cause is autoboxed to an Integer, so the receiver must cast obj to Integer, not
        // read it as a primitive.
        _message.obj = i;
        _message.arg1 = ConnectionType.TYPE_ONCONNECTIONSUSPENDED;
        if (mExtras != null) {

            _message.setData(mExtras);
        }
        mHandler.sendMessage(_message);
    }

    public interface ConnectionType {

        int TYPE_ONCONNECTED = 0;
        int TYPE_ONCONNECTIONSUSPENDED = 1;
    }
}
