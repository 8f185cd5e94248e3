/*
 * Shows a short toast at once, from either a string or a string resource id, through two static
 * helpers over Toast.makeText.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.widget.Toast;

public class ToastRemind {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
