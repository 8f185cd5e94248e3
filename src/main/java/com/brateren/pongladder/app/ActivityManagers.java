/*
 * Single shared instance, reached through getAppManager. Activities register with pushActivity and
 * leave with popActivity, which also drops them from the flow list, so a destroyed screen is never
 * finished again from either collection. popAllActivity finishes everything on the stack.
 * finishAllActivity and clearAllActivity act only on the screens added with addActivity.
 */
package com.brateren.pongladder.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps two collections of activities: a stack of every live activity (pushed in onCreate and
 * popped in onDestroy by BaseActivity), and a separate list of the screens of a multi-screen flow,
 * which can be finished together once the flow ends.
 */
public class ActivityManagers {

    private static final ActivityManagers INSTANCE = new ActivityManagers();

    private final Stack<Activity> mActivityStack = new Stack<>();

    private final List<Activity> mFlowActivities = new ArrayList<>();

    private ActivityManagers() {
    }

    public static ActivityManagers getAppManager() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        mActivityStack.push(activity);
    }

    /**
     * Only removes the activity (it is called from onDestroy); it does not finish it.
     */
    public void popActivity(Activity activity) {
        mActivityStack.remove(activity);
        mFlowActivities.remove(activity);
    }

    /**
     * The most recently created live activity, or null when there is none.
     */
    public Activity currentActivity() {
        // peek returns the top of the stack, the last pushed activity that has not yet been
        // popped.
        return mActivityStack.isEmpty() ? null : mActivityStack.peek();
    }

    /**
     * Finishes every live activity. A copy is walked because onDestroy pops from the stack.
     */
    public void popAllActivity() {
        for (Activity _activity : new ArrayList<>(mActivityStack)) {
            _activity.finish();
        }
        // Cleared at once, because the pops from the finished activities' onDestroy calls come
        // later.
        mActivityStack.clear();
    }

    /**
     * Whether a live activity of the given class is on the stack.
     */
    public boolean hasActivity(Class<?> cls) {
        for (Activity _activity : mActivityStack) {
            // A finishing activity stays on the stack until its onDestroy pops it, so it is
            // skipped here.
            if (_activity.getClass().equals(cls) && !_activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void addActivity(Activity activity) {
        // Duplicates are ignored, so one flow's finish reaches each activity at most once.
        if (!mFlowActivities.contains(activity)) {
            mFlowActivities.add(activity);
        }
    }

    /**
     * Finishes every tracked flow activity and empties the list.
     */
    public void finishAllActivity() {
        // Copied and cleared before finishing, so any pops made during the loop cannot change the
        // list being walked.
        List<Activity> _activities = new ArrayList<>(mFlowActivities);
        mFlowActivities.clear();
        for (Activity _activity : _activities) {
            if (!_activity.isFinishing()) {
                _activity.finish();
            }
        }
    }

    /**
     * Empties the tracked flow list without finishing anything.
     */
    public void clearAllActivity() {
        mFlowActivities.clear();
    }
}
