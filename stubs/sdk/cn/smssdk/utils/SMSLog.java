// Stand-in for the MobTech SMSSDK logger (see cn.smssdk.SMSSDK): writes to android.util.Log.
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
    private static final SMSLog sInstance = new SMSLog();

    public static SMSLog getInstance() {
        return sInstance;
    }

    public int w(Throwable t) {
        return Log.w("SMSSDK", t);
    }
}
