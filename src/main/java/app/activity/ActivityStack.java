/*
 * Tracks the app's activities in a shared stack and counts how many are currently started. Callers
 * can finish every activity except one type, test whether a type is open, and tell whether any
 * activity is visible. The stack changes through pushActivity and removeActivity. The count is
 * driven by LifecycleCallbacks once register hooks them into the Application. Each started
 * activity raises the count and each stopped one lowers it, so a value above zero means at least
 * one activity sits between onStart and onStop.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

import app.editor.log.UiLogger;
import app.permission.ActivityLeakFix;

/**
 * Activity 栈管理
 */
public class ActivityStack {
    /**
     * Static, so this stack is shared by every ActivityStack instance; it stays null until the
     * first pushActivity call.
     */
    public static Stack<Activity> activities;
    /**
     * Changed only by the callbacks of the instance whose lifecycleCallbacks were registered, so
     * read it on that same instance.
     */
    public int activityCount;

    public ActivityStack() {

    }

    public static ActivityStack getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final ActivityStack INSTANCE = new ActivityStack();

        public static ActivityStack get() {
            return INSTANCE;
        }
    }

    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    /**
     * 结束除指定类型外的全部Activity
     */
    public void finishAllActivitiesExcept(Class<?> activityExcept) {

        try {
            // Loops over an array copy so a change to the stack during the loop cannot break the
            // iteration; a null stack throws here and is only logged by the catch.
            for (Activity activity : activities.toArray(new Activity[activities.size()])) {
                // Matches the exact class, so an instance of a subclass of activityExcept is
                // finished too.
                if (activity != null && !activity.getClass().equals(activityExcept)) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            UiLogger.logErrorWithTag("finishAllActivity", e.getMessage());
        }
    }

    /**
     * 是否有对应的Activity
     */
    public boolean hasActivity(Class<?> activity) {
        if (activities == null) {
            return false;
        }
        for (Activity a : activities) {
            if (a.getClass().equals(activity)) {
                return true;
            }
        }
        return false;
    }

    public static int incrementActivityCount(ActivityStack activityStack) {
        // Post-increment: returns the count before the change, for example 0 when the first
        // activity starts.
        return activityStack.activityCount++;
    }

    public static int decrementActivityCount(ActivityStack activityStack) {
        // Also returns the old value, so a caller sees 1 when the last started activity stops.
        return activityStack.activityCount--;
    }

    public boolean hasRunningActivity() {
        UiLogger.logLink("ViewManager activityCount " + activityCount);
        return activityCount > 0;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();

    public void removeActivity(Activity activity) {
        if (activities == null) {
            return;
        }
        if (activity != null) {
            activities.remove(activity);
        }
    }

    public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            incrementActivityCount(ActivityStack.this);
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            decrementActivityCount(ActivityStack.this);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityLeakFix.fixSamsungActivityLeak(activity);
        }
    }
}
