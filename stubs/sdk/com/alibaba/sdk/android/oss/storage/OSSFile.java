// Stand-in for the Alibaba OSS Android SDK 1.x file object (see com.alibaba.sdk.android.oss.OSSService).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.FileOutputStream;
import java.io.IOException;

public class OSSFile extends OSSObject {
    public OSSFile(OSSBucket bucket, String key) {
        super(bucket, key);
    }

    public void downloadToInBackground(final String localPath, final GetFileCallback callback) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = request("GET", null, null, null);
                    FileOutputStream out = new FileOutputStream(localPath);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (OSSException e) {
                    callback.onFailure(mKey, e);
                    return;
                } catch (IOException e) {
                    callback.onFailure(mKey, new OSSException(e.toString(), e));
                    return;
                }
                // One progress call at full size, once the file is written, where the OSS SDK
                // reports progress during the download.
                callback.onProgress(mKey, data.length, data.length);
                callback.onSuccess(mKey, localPath);
            }
        });
    }

    public void deleteInBackground(final DeleteCallback callback) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    request("DELETE", null, null, null);
                } catch (OSSException e) {
                    callback.onFailure(mKey, e);
                    return;
                }
                callback.onSuccess(mKey);
            }
        });
    }
}
