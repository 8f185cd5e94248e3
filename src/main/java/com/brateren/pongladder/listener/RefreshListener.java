/*
 * Single no-argument callback, onLoad, implemented by content that can be reloaded.
 */
package com.brateren.pongladder.listener;

public interface RefreshListener {

    /**
     * 刷新回调
     */
    void onLoad();
}
