/*
 * PNG helpers: one returns the encoded bytes in memory, and the other writes the same encoding to
 * a file. PNG is lossless, so the quality value 100 does not change the output.
 */
package com.brateren.pongladder.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream _out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, _out);
        return _out.toByteArray();
    }

    /**
     * Writes the bitmap as PNG to dir/fileName, creating dir when needed. dir may end with a
     * separator or not.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File _dir = new File(dir);
        // Returns quietly when the folder cannot be made. Write errors are only printed, so the
        // method returns normally either way.
        if (!_dir.isDirectory() && !_dir.mkdirs()) {
            return;
        }
        try (OutputStream _out = new FileOutputStream(new File(_dir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, _out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
