// Stand-in for the GalleryFinal image picker: a small working replacement used by this project's
// build. There is no device gallery or camera here: opening either hands back, on the main thread,
// a PhotoInfo for the image file named by the system property "pongladder.gallery.image", or calls
// onHanlderFailure when it is unset or the file is missing.
package cn.finalteam.galleryfinal;

import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {
    private static CoreConfig sCoreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static CoreConfig getCoreConfig() {
        return sCoreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        pick(requestCode, callback);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        pick(requestCode, callback);
    }

    private static void pick(final int requestCode, final OnHanlderResultCallback callback) {
        final String path = System.getProperty("pongladder.gallery.image");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (path == null || !new File(path).isFile()) {
                    callback.onHanlderFailure(requestCode, "No image selected");
                    return;
                }
                List<PhotoInfo> list = new ArrayList<>();
                list.add(new PhotoInfo(path));
                callback.onHanlderSuccess(requestCode, list);
            }
        });
    }
}
