/*
 * Static pass-throughs to android.util.Base64 with no extra checks. decode throws
 * IllegalArgumentException on malformed input, as the platform method does.
 */
package com.brateren.pongladder.util;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags (0 / Base64.DEFAULT ends lines with "\n").
 */
public class Base64Utils {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
