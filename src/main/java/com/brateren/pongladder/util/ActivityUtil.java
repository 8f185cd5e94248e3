/*
 * Static helpers that wrap startActivity and startActivityForResult with fixed slide animations.
 * The short next overloads all lead into the full one, which adds no flags and does not finish the
 * caller by default. goBack pairs finish with the reverse animations. overridePendingTransition is
 * always called right after the start or finish it is meant to animate.
 */
package com.brateren.pongladder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;

/**
 * Screen navigation with the app's slide animations: forward screens come in from the right,
 * going back slides them out to the right.
 */
public class ActivityUtil {

    public static void next(Activity from, Class<?> to) {
        next(from, to, null, -1);
    }

    public static void next(Activity from, Class<?> to, Bundle extras) {
        next(from, to, extras, -1);
    }

    /**
     * Starts the screen for a result when requestCode is 0 or more; extras may be null.
     */
    public static void next(Activity from, Class<?> to, Bundle extras, int requestCode) {
        // No flags and no finish here. For example, next(a, B.class, null, 3) starts B for result
        // 3, sliding in from the right.
        next(from, to, extras, requestCode, 0, R.anim.in_from_right, R.anim.out_to_left, false);
    }

    /**
     * requestCode -1 starts without a result; intentFlags 0 adds no flags; finishCurrent finishes
     * the calling screen after the start.
     */
    public static void next(Activity from, Class<?> to, Bundle extras, int requestCode, int intentFlags,
                            int enterAnim, int exitAnim, boolean finishCurrent) {
        Intent _intent = new Intent(from, to);
        if (extras != null) {
            _intent.putExtras(extras);
        }
        if (intentFlags != 0) {
            _intent.addFlags(intentFlags);
        }
        // Any negative code, not only -1, starts the screen without a result.
        if (requestCode >= 0) {
            from.startActivityForResult(_intent, requestCode);
        } else {
            from.startActivity(_intent);
        }
        // Finishing after the start brings the new screen up before this one goes, and both moves
        // share the single transition set below.
        if (finishCurrent) {
            from.finish();
        }
        // This has to follow the start or finish immediately to apply to that transition.
        from.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Finishes the screen with the back animation.
     */
    public static void goBack(Activity activity) {
        // finish comes first, so the transition set next applies to this finish.
        activity.finish();
        goBack(activity, R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Only sets the transition; callers finish the screen themselves.
     */
    public static void goBack(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Whether a live screen of the given class exists in this process.
     */
    public static boolean isExistActivity(Context context, Class<?> cls) {
        return ActivityManagers.getAppManager().hasActivity(cls);
    }
}
