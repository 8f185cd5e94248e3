/*
 * Wraps a URI in a fixed prefix followed by its Base64 encoding, checks for that prefix, and turns
 * a code back into the URI.
 */
package com.brateren.pongladder.util;

import java.io.File;

public class QRCodeUtils {
    private final static String RULES_STRING = "http://www.qrcode-rules.example/";

    public static String getRulesQRCode(String uri) {
        // The URI's bytes use the platform default charset, and Base64 flags 0 apply.
        return RULES_STRING + Base64Utils.encodeToString(uri.getBytes(), 0);
    }

    public static boolean isValidQRCode(String rulesQRCode) {
        // Only the prefix is checked, so the encoded part is not checked here. Null gives false.
        return rulesQRCode != null && rulesQRCode.startsWith(RULES_STRING);
    }

    public static String getUnRulesQRCode(String rulesQRCode) {
        // The encoded part may itself contain '/', so strip the known prefix when present
        final String _str = rulesQRCode.startsWith(RULES_STRING)
                ? rulesQRCode.substring(RULES_STRING.length())
                : rulesQRCode.substring(rulesQRCode.lastIndexOf(File.separatorChar) + 1);
        // The decoded bytes are turned back into a string with the default charset, matching
        // `getBytes` in `getRulesQRCode`.
        return new String(Base64Utils.decode(_str, 0));
    }
}
