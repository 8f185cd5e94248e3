// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class SystemUtils {

    private static int sStarted = 0;

    /** Counts the started activities of this process; RongIM.init calls it once. */
    public static void trackActivities(Application application) {
        sStarted = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                sStarted++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStarted--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** True while one of this process's activities is started (the process runs packageName's activities). */
    public static boolean isAppRunningOnTop(Context context, String packageName) {
        return sStarted > 0 && packageName != null && packageName.equals(context.getPackageName());
    }
}
