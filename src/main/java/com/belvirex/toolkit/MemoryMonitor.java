/*
 * Reads ActivityManager's memory snapshot into a fresh MemoryInfo on each call; checkRAM uses its
 * total memory and isOnLowMemory its low-memory flag.
 */
package com.belvirex.toolkit;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryMonitor {
    /**
     * Throws if the context is null; the callers shown catch that.
     */
    static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    /**
     * Whether the system reports low memory now. False when it can't be read.
     */
    public static boolean isOnLowMemory() {
        try {
            return getMemoryInfo(CurrentActivity.getApplication()).lowMemory;
        }catch (Exception ignored) {}
        return false;
    }
}
