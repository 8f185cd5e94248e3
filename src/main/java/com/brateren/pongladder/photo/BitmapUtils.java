/*
 * Helpers for the app's own storage folders. getSDPath picks a typed directory, and savePictrue
 * uses it to copy an image behind a Uri into a sub folder of the pictures directory. The copy
 * streams the bytes unchanged, so the file keeps the source's format whatever extension its name
 * has.
 */
package com.brateren.pongladder.photo;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * The app's directory of the given type (e.g. Environment.DIRECTORY_PICTURES) on external
     * storage, or under the internal files directory when there is none. No trailing separator.
     */
    public static String getSDPath(Context context, String type) {
        File _dir = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when shared storage is unavailable. The fallback folder
        // is not created here; savePictrue creates it itself.
        if (_dir == null) {
            _dir = new File(context.getFilesDir(), type);
        }
        return _dir.getAbsolutePath();
    }

    /**
     * Copies the image at src into the pictures directory's sub folder relativeDir, under the
     * source's file name. Returns whether the copy succeeded.
     */
    public static boolean savePictrue(Context context, Uri src, String relativeDir) {
        String _name = src.getLastPathSegment();
        if (_name == null || _name.isEmpty()) {
            // A Uri without a last segment gets a name made from the current time in milliseconds
            // plus ".png"; the bytes are still copied as they are.
            _name = System.currentTimeMillis() + ".png";
        }
        File _dir = new File(getSDPath(context, Environment.DIRECTORY_PICTURES), relativeDir);
        // Checking isDirectory first matters because mkdirs returns false for a folder that
        // already exists. The method fails early only when the folder is missing and cannot be
        // made.
        if (!_dir.isDirectory() && !_dir.mkdirs()) {
            return false;
        }
        try (InputStream _in = context.getContentResolver().openInputStream(src);
             OutputStream _out = new FileOutputStream(new File(_dir, _name))) {
            // openInputStream can return null, for example when the content provider has crashed;
            // this counts as a failed copy.
            if (_in == null) {
                return false;
            }
            byte[] _buffer = new byte[8192];
            int _read;
            // read returns -1 at the end of the stream. Only _read bytes are written per pass, so
            // a short final chunk carries no stale buffer bytes.
            while ((_read = _in.read(_buffer)) != -1) {
                _out.write(_buffer, 0, _read);
            }
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
