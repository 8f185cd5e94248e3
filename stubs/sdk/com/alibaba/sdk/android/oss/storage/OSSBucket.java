// Stand-in for the Alibaba OSS Android SDK 1.x bucket (see com.alibaba.sdk.android.oss.OSSService).
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
    private final String mName;
    private final String mHostId;

    public OSSBucket(String name, String hostId) {
        mName = name;
        mHostId = hostId;
    }

    public String getBucketName() {
        return mName;
    }

    String getHostId() {
        return mHostId;
    }
}
