// Stand-in for the Alibaba feedback SDK: there is no feedback service here, so opening it only says so.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class FeedbackAPI {
    private static final String NOTICE = "Feedback is not available in this build";

    public static void init(Context context, String appKey, String appSecret) {
    }

    public static void openFeedbackActivity(Context context) {
        Log.i("FeedbackAPI", NOTICE);
        Toast.makeText(context, NOTICE, Toast.LENGTH_SHORT).show();
    }
}
