// Stand-in for the Alibaba OSS Android SDK 1.x in-memory object (see com.alibaba.sdk.android.oss.OSSService).
package com.alibaba.sdk.android.oss.storage;

import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.security.MessageDigest;

public class OSSData extends OSSObject {
    private byte[] mData;
    private String mContentType;
    private boolean mCheckMd5;

    public OSSData(OSSBucket bucket, String key) {
        super(bucket, key);
    }

    public void setData(byte[] data, String contentType) {
        mData = data;
        mContentType = contentType;
    }

    public void enableUploadCheckMd5sum() {
        mCheckMd5 = true;
    }

    public void uploadInBackground(final SaveCallback callback) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String md5 = null;
                    if (mCheckMd5) {
                        md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(mData), Base64.NO_WRAP);
                    }
                    request("PUT", mData, mContentType, md5);
                } catch (OSSException e) {
                    callback.onFailure(mKey, e);
                    return;
                } catch (Exception e) {
                    callback.onFailure(mKey, new OSSException(e.toString(), e));
                    return;
                }
                // Progress comes once, at the full length, only after the upload ends; the OSS SDK
                // reports it as the bytes go.
                callback.onProgress(mKey, mData.length, mData.length);
                callback.onSuccess(mKey);
            }
        });
    }

    public void getInBackground(final GetBytesCallback callback) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = request("GET", null, null, null);
                } catch (OSSException e) {
                    callback.onFailure(mKey, e);
                    return;
                }
                callback.onProgress(mKey, data.length, data.length);
                callback.onSuccess(mKey, data);
            }
        });
    }
}
