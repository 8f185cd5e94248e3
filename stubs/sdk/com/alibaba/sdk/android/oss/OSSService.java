// Stand-in for the Alibaba OSS Android SDK 1.x service: a small working replacement used by this
// project's build. Objects are stored, read and deleted over HTTP at
// System.getProperty("pongladder.server") + "/" + objectKey (the stub server keeps them); the
// object's public URL keeps the OSS host http://<bucket>.<hostId>/<objectKey>.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
    private String mHostId = "oss-cn-hangzhou.aliyuncs.com";

    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        mHostId = hostId;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName, mHostId);
    }

    public OSSData getOssData(OSSBucket bucket, String objectKey) {
        return new OSSData(bucket, objectKey);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }
}
