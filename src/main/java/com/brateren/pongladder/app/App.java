/*
 * Runs once per process at startup. It saves the application context and makes Picasso use the
 * shared OkHttp client. It starts the IM kit only in the main process, initialises WeplayContext
 * and the HTTP response helper, then starts the SMS, push, gallery and feedback SDKs and builds
 * the OSS service and bucket. The static getters return null until onCreate has run. The order
 * matters where a later step reads an earlier one, e.g. requestLocationByIp needs WeplayContext
 * initialised first.
 */
package com.brateren.pongladder.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.brateren.pongladder.listener.RongCloudEvent;
import com.brateren.pongladder.util.OkHttpUtil;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.io.File;

/**
 * The application: keeps the application context and the OSS service and bucket, and starts the
 * SDKs and app singletons that nothing else starts.
 */
public class App extends Application {

    private static Context sContext = null;
    private static OSSService sOssService = null;
    private static OSSBucket sOssBucket = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so code reached from the steps below can already call
        // getContext.
        sContext = getApplicationContext();
        // Images go through the one shared client, so they follow the server setting too.
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttpDownloader(OkHttpUtil.getClient())).build());

        // The IM kit and its listeners run only in the main process, whose name is the package name.
        if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            RongIM.init(this);
            // Registers the listeners on RongIM, so it must follow RongIM.init.
            RongCloudEvent.init(this);
        }

        // Must come before every WeplayContext.getInstance call below.
        WeplayContext.init(this);
        // The 401 dialog reads its text through this context.
        HTTPResponseUtil.getInstance().init(this);
        // Stores "current_country_code", which chooses AMap ("CN") or Google for maps and location.
        WeplayContext.getInstance().requestLocationByIp();

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        JPushInterface.init(this);
        // The gallery loads local files through Picasso, scaled inside width by height, with the
        // default drawable used as both placeholder and error image.
        GalleryFinal.init(new CoreConfig.Builder(this, new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, GFImageView imageView,
                                     Drawable defaultDrawable, int width, int height) {
                Picasso.with(activity).load(new File(path)).placeholder(defaultDrawable).error(defaultDrawable)
                        .resize(width, height).centerInside().into(imageView);
            }
        }, ThemeConfig.DEFAULT).build());
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");

        sOssService = OSSServiceProvider.getService();
        sOssService.setApplicationContext(this);
        sOssService.setGlobalDefaultHostId("oss.example");
        // The bucket comes from the service configured just above, so these lines keep this order.
        sOssBucket = sOssService.getOssBucket("pongladder");
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The name of the process this code runs in, or null when it is not listed.
     */
    public static String getCurProcessName(Context context) {
        // Looks up this pid among the running app processes; onCreate compares the result with the
        // package name to detect the main process.
        int _pid = android.os.Process.myPid();
        ActivityManager _activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo _processInfo : _activityManager.getRunningAppProcesses()) {
            if (_processInfo.pid == _pid) {
                return _processInfo.processName;
            }
        }
        return null;
    }

    public static OSSService getOssService() {
        return sOssService;
    }

    public static OSSBucket getOssBucket() {
        return sOssBucket;
    }
}
