/*
 * Bridges Android's Handler to any HandleMessageCallback: callbacks post Messages here, and the
 * owner's handleMessage then runs on the looper of the thread that built the handler.
 */
package com.brateren.pongladder.base;

import android.os.Handler;
import android.os.Message;

import com.brateren.pongladder.listener.HandleMessageCallback;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that forwards every message to its owner. The owner is
 * held weakly, so a pending message does not keep a closed screen alive; messages that arrive
 * after the owner is gone are dropped.
 */
public class BaseHandler<T extends HandleMessageCallback> extends Handler {

    private final WeakReference<T> mOwner;

    public BaseHandler(T owner) {
        // The Handler superclass constructor binds to the current thread's looper, so this must be
        // built on a thread that has one, such as the main thread.
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T _owner = mOwner.get();
        if (_owner != null) {
            _owner.handleMessage(msg);
        }
    }
}
