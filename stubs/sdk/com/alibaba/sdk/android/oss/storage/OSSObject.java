// Stand-in for the Alibaba OSS Android SDK 1.x object base (see com.alibaba.sdk.android.oss.OSSService):
// moves an object's bytes to and from System.getProperty("pongladder.server") + "/" + objectKey
// on a background thread.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

abstract class OSSObject {
    protected final OSSBucket mBucket;
    protected final String mKey;

    OSSObject(OSSBucket bucket, String key) {
        mBucket = bucket;
        mKey = key;
    }

    public String getResourceURL() {
        return "http://" + mBucket.getBucketName() + "." + mBucket.getHostId() + "/" + mKey;
    }

    /** Sends one request; returns the response body of a 2xx answer, or throws. */
    protected byte[] request(String method, byte[] body, String contentType, String md5) throws OSSException {
        String server = System.getProperty("pongladder.server");
        if (server == null || server.length() == 0) {
            throw new OSSException("pongladder.server is not set");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + "/" + mKey).openConnection();
            // Unlike the OSS SDK, which signs each request for the bucket with an Authorization
            // header, this stub adds no authorization header and sends only the method, the body
            // and its content headers.
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                if (md5 != null) {
                    conn.setRequestProperty("Content-MD5", md5);
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new OSSException(method + " " + mKey + ": HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (OSSException e) {
            throw e;
        } catch (Exception e) {
            throw new OSSException(method + " " + mKey + ": " + e, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected static void inBackground(Runnable task) {
        new Thread(task, "oss").start();
    }
}
