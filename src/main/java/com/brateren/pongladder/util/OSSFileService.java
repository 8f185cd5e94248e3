/*
 * Transfers files to and from one object storage bucket, taken from `App.getOssBucket()` through
 * the client `App.getOssService()`: upload of byte arrays, download to a local file, loading an
 * image into an ImageView, and delete. Every method is static, and each starts a background
 * transfer and returns at once. Results arrive only in SDK callbacks, which here mostly log or do
 * nothing. The image loader moves the decoded bitmap onto the main thread before touching the
 * view. As a Service it accepts no binding.
 */
package com.brateren.pongladder.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.brateren.pongladder.app.App;

public class OSSFileService extends Service {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "DocumentService";
    public static final String IMAGE_FILE_EXTENSION = "png";
    public OSSFileService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Convenience overload whose callback only reports the outcome: success and progress go to the
     * debug log, and failure goes to a stack trace and stdout. The caller gets no result back.
     */
    public static void uploadToOSSAsync(byte[] fileContent, String fileName, final Context context) {
        uploadToOSSAsync(fileContent, fileName, new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                Log.d(TAG, "Uploading file succeed: " + objectKey);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                Log.d(TAG, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                ossException.printStackTrace();

                System.out.println("Uploading file failed: " + ossException.getMessage());
            }
        });
    }

    public static void uploadToOSSAsync(byte[] fileContent, String ossFileName, SaveCallback saveCallback) {
        // If the content or the name is null, nothing is uploaded and the callback is never
        // called.
        if (fileContent != null && ossFileName != null) {
            OSSData data = App.getOssService().getOssData(App.getOssBucket(), ossFileName);
            data.setData(fileContent, "raw"); // Sets the content and content type.
            // Turns on an MD5 checksum check for the upload.
            data.enableUploadCheckMd5sum();
            // This returns before the upload ends; the outcome arrives only through
            // `saveCallback`.
            data.uploadInBackground(saveCallback);
        }
    }

    public static void getFromOSS(String ossFileName, String localFilePath) {
        // A null or empty object name is skipped without any download or callback.
        if(!TextUtils.isEmpty(ossFileName)) {
            Log.e(TAG, ossFileName + "");
            OSSFile file = App.getOssService().getOssFile(App.getOssBucket(), ossFileName);
            // The file is written to `localFilePath` in the background. Progress and failure are
            // ignored, and success is only logged, so callers are not told when the file is ready.
            file.downloadToInBackground(localFilePath, new GetFileCallback() {
                @Override
                public void onProgress(String ossFileName, int currentSize, int totalSize) {
                }

                @Override
                public void onSuccess(String arg0, String arg1) {
                    Log.d(TAG, "Finished downloading file form OSS.");
                }

                @Override
                public void onFailure(String arg0, OSSException e) {
                }
            });
        }
    }

    public static void loadImageFromOSSToImageView(String ossFileName, final ImageView imageView) {
        if(!TextUtils.isEmpty(ossFileName)) {
            Log.d(TAG, ossFileName + "");
            OSSData file = App.getOssService().getOssData(App.getOssBucket(), ossFileName);
            // The bytes arrive on an SDK callback thread, not the UI thread, so view work is
            // posted to a Handler on the main looper.
            file.getInBackground(new GetBytesCallback() {

                @Override
                public void onSuccess(String ossFileName, final byte[] objectData) {
                    // A zero-length result leaves the view unchanged. For bytes that are not an
                    // image, `decodeByteArray` returns null and the view is given a null bitmap.
                    if(objectData.length > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                Bitmap image = BitmapFactory.decodeByteArray(objectData, 0, objectData.length);
                                // The null check runs on the main thread, after the download has
                                // ended.
                                if(imageView != null) {
                                    imageView.setImageBitmap(image);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String ossFileName, OSSException ossException) {
                    // The failure and progress callbacks post empty tasks, so on failure the image
                    // view keeps whatever it showed before.
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run() {

                        }
                    });

                }

                @Override
                public void onProgress(String ossFileName, int currentSize, int totalSize) {
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }

    }

    public static void deleteFromOSS(String ossFileName) {
        // Unlike the other methods, this has no empty-name check. Its success and failure
        // callbacks do nothing, so the caller learns nothing about the result.
        OSSFile file = App.getOssService().getOssFile(App.getOssBucket(), ossFileName);
        file.deleteInBackground(new DeleteCallback() {
            @Override
            public void onSuccess(String arg0) {
                // Object(file) deleted successfully.
            }

            @Override
            public void onFailure(String arg0, OSSException e) {
            }
        });
    }
}
