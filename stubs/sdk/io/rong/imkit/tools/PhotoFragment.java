// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows one photo, loaded through the app's Picasso. A photo from http(s) is saved to the cache directory and
 * that file's Uri is reported as downloaded; a local photo is reported as is. The thumbnail is not used.
 */
public class PhotoFragment extends Fragment {

    private ImageView mImage;
    private Target mTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImage = new ImageView(getActivity());
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return mImage;
    }

    public void initPhoto(final Uri uri, Uri thumbUri, final PhotoDownloadListener listener) {
        final Context context = getActivity().getApplicationContext();
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (mImage != null) {
                    mImage.setImageBitmap(bitmap);
                }
                Uri local = uri;
                if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
                    File file = new File(context.getCacheDir(), "photo-" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (IOException e) {
                        listener.onDownloadError();
                        return;
                    }
                    local = Uri.fromFile(file);
                }
                listener.onDownloaded(local);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                listener.onDownloadError();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(context).load(uri).into(mTarget);
    }

    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }
}
