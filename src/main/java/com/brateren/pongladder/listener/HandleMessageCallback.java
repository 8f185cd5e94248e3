/*
 * Callback that passes a Handler Message to another object to process.
 */
package com.brateren.pongladder.listener;

import android.os.Message;

public interface HandleMessageCallback {

    void handleMessage(Message msg);
}
