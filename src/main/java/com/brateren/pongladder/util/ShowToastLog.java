/*
 * Reports a message both to logcat at debug level and, when a context is given, as a short toast.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ShowToastLog {

    private static final String TAG = "ShowToastLog";

    /**
     * Logs the message and shows it as a short toast (when a context is given).
     */
    public static void showToast(String msg, Context context) {
        // String.valueOf turns a null message into "null", because Log.d does not accept null.
        Log.d(TAG, String.valueOf(msg));
        if (context != null) {
            // Toast needs a thread with a Looper, normally the main thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
