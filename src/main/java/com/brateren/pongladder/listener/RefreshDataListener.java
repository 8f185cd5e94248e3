/*
 * Single no-argument callback asking the implementer to reload its data.
 */
package com.brateren.pongladder.listener;

public interface RefreshDataListener {

    void refreshData();
}
