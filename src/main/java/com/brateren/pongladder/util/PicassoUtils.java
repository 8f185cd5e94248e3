/*
 * Shows an avatar in an ImageView with Picasso. It first looks for a local file named after the
 * URL's file name in the pictures directory; if there is none, it loads the URL with a default
 * avatar on error, through DefaultTarget when `isSave` is set.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.DefaultTarget;
import com.brateren.pongladder.photo.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoUtils {

    public static void showHeadIconInView(Context context, ImageView imageView, String url, boolean isSave) {
        // The local path is built from the pictures directory, then PongLadder/Picture/HeadIcon,
        // then the file name taken from the URL. Two URLs with the same file name therefore map to
        // the same local path.
        String _bitmapPath = BitmapUtils.getSDPath(context, Environment.DIRECTORY_PICTURES) + File.separator
                + "PongLadder/Picture"+ File.separator + "HeadIcon" + File.separator + FileUtils.getFileName(url);
        if (!FileUtils.isFileExist(_bitmapPath)) {
            if (isSave) {
                // When `isSave` is set, Picasso delivers to a DefaultTarget built from the
                // context, the view and the URL's file name, instead of straight into the view.
                Picasso.with(context)
                        .load(url)
                        .error(R.mipmap.default_avatar) // 加载失败后显示的图片
                        .into(new DefaultTarget(context, imageView, FileUtils.getFileName(url)));
            } else {
                Picasso.with(context)
                        .load(url)
                        .error(R.mipmap.default_avatar) // 加载失败后显示的图片
                        .into(imageView);
            }
        } else {
            // The local copy is loaded without an error image, so a failed decode shows no
            // placeholder.
            Picasso.with(context)
                    .load(new File(_bitmapPath))
                    .into(imageView);
        }
    }
}
