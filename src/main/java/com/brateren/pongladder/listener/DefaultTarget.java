/*
 * Picasso Target that shows a downloaded bitmap in the given ImageView and also writes it to disk
 * as a head icon file named by the caller. Only a successful load does anything; the failure and
 * prepare callbacks are empty, so the view keeps its current image. Picasso holds a Target only
 * weakly, so the caller must keep this object referenced until the load ends.
 */
package com.brateren.pongladder.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.brateren.pongladder.photo.BitmapUtils;
import com.brateren.pongladder.util.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class DefaultTarget implements Target {

    private ImageView mImageView = null;
    private String mBitmapName = null;
    private Context context = null;

    public DefaultTarget(Context context, ImageView mImageView, String mBitmapName) {
        this.mImageView = mImageView;
        this.mBitmapName = mBitmapName;
        this.context = context;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        mImageView.setImageBitmap(bitmap);
        // The directory is the path BitmapUtils.getSDPath gives for DIRECTORY_PICTURES, followed
        // by PongLadder/Picture/HeadIcon, and mBitmapName is the file name.
        BitmapUtil.saveBitmap(
                bitmap,
                BitmapUtils.getSDPath(context, Environment.DIRECTORY_PICTURES)
                        + File.separator
                        + "PongLadder/Picture"
                        + File.separator
                        + "HeadIcon",
                mBitmapName
        );
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    public interface CallbackType {

        // Picasso网络资源获取完毕的回调
        int CALL_BACK_ONBITMAPLOADED = 0;

        // Picasso网络资源失败的回调
        int CALL_BACK_ONBITMAPFAILED = 1;

        // Picasso网络资源加载开始前的回调
        int CALL_BACK_ONPREPARELOAD = 2;
    }
}
