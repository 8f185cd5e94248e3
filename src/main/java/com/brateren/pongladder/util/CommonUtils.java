/*
 * Single connectivity check through ConnectivityManager; a missing system service counts as
 * offline.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

    /**
     * Whether the device has a connected active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager _manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (_manager == null) {
            return false;
        }
        NetworkInfo _info = _manager.getActiveNetworkInfo();
        // Connected means a network link is up, not that any server can be reached.
        return _info != null && _info.isConnected();
    }
}
