// Stand-in for MobTools' UIHandler: runs the given callback with a Message on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return sendEmptyMessageDelayed(what, 0, callback);
    }

    public static boolean sendEmptyMessageDelayed(int what, long delayMillis, final Handler.Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return callback != null && callback.handleMessage(msg);
            }
        });
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
