// Stand-in for the Alibaba OSS Android SDK 1.x service provider (see OSSService).
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService sService = new OSSService();

    public static OSSService getService() {
        return sService;
    }
}
