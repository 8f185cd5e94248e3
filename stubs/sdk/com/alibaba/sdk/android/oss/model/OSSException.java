// Stand-in for the Alibaba OSS Android SDK 1.x exception (see com.alibaba.sdk.android.oss.OSSService).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
