// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/** The application context the IM kit runs in; set by RongIM.init. */
public class RongContext extends ContextWrapper {

    private static RongContext sInstance;

    private RongContext(Context base) {
        super(base);
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    static void init(Context context) {
        sInstance = new RongContext(context);
    }
}
