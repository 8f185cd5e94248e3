// Stand-in for the Alibaba OSS Android SDK 1.x download-to-memory callback; called on a background thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class GetBytesCallback {
    public abstract void onSuccess(String objectKey, byte[] data);

    public abstract void onProgress(String objectKey, int current, int total);

    public abstract void onFailure(String objectKey, OSSException e);
}
