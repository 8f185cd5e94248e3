/*
 * Path helpers that work on plain strings. getFileExtension builds on getFileName, so only the
 * last path segment is searched for a dot.
 */
package com.brateren.pongladder.util;

import java.io.File;

public class FileUtils {

    /**
     * The part after the last "/" of a path or URL.
     */
    public static String getFileName(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        // With no "/", lastIndexOf gives -1 and the whole string is returned; a trailing "/" gives
        // "".
        return pathOrUrl.substring(pathOrUrl.lastIndexOf('/') + 1);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The extension without the dot, or "" when the name has none.
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        String _fileName = getFileName(name);
        int _dot = _fileName.lastIndexOf('.');
        // For example, "a/b.tar.gz" gives "gz", "x." gives "" and ".hidden" gives "hidden".
        return _dot < 0 ? "" : _fileName.substring(_dot + 1);
    }
}
