/*
 * Single no-argument callback, onDestory, for activity lifecycle notification.
 */
package com.brateren.pongladder.listener;

public interface OnActivityLifeCycleListener {

    void onDestory();
}
