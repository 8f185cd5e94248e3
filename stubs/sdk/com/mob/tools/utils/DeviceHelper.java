// Stand-in for MobTools' DeviceHelper (used with the SMSSDK stand-in): device id and permission check.
package com.mob.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceHelper {
    private static String sFallbackId;
    private final Context mContext;

    private DeviceHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context);
    }

    /** The device's ANDROID_ID, or a random id kept for the life of the process when it has none. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        synchronized (DeviceHelper.class) {
            if (sFallbackId == null) {
                sFallbackId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            return sFallbackId;
        }
    }

    public boolean checkPermission(String permission) throws Throwable {
        return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
