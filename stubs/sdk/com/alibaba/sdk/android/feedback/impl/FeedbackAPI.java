// Stand-in for the Alibaba feedback SDK: there is no feedback service here, so opening it only logs.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.util.Log;

public class FeedbackAPI {
    public static void init(Context context, String appKey, String appSecret) {
    }

    public static void openFeedbackActivity(Context context) {
        Log.i("FeedbackAPI", "feedback is not available in this build");
    }
}
