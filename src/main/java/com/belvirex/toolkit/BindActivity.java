/*
 * A swappable weak holder: set replaces the reference, destroy clears it, and every later get
 * returns null until the next set.
 */
package com.belvirex.toolkit;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;

/**
 * Holds the controller's activity weakly, so the controller never keeps it alive.
 */
public class BindActivity {
    /**
     * Volatile, so a new reference from set is seen by other threads.
     */
    private volatile WeakReference<AppActivity> mActivity = new WeakReference<>(null);

    public void set(AppActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public AppActivity get() {
        return mActivity.get();
    }

    public void destroy() {
        mActivity.clear();
    }

    /**
     * Without an activity the task is dropped.
     */
    public void runOnUiThread(Runnable task) {
        AppActivity activity = get();
        if(activity != null) {
            activity.runOnUiThread(task);
        }
    }
}
