/*
 * Static helpers used across the toolkit: a memory check cached in a flag, and Remote Config
 * lookups that fall back to the caller's default. Reports to the game are queued onto the GL
 * thread, which then calls the native methods.
 */
package com.belvirex.toolkit;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import org.cocos2dx.cpp.AppActivity;

/**
 * The bridge between the Java side and the game. Reports to the game go through its native
 * methods, on the GL thread.
 */
public class FunctionLibrary {
    /**
     * 3 × 1024³ = 3,221,225,472 bytes.
     */
    private static final long LOW_RAM_BYTES = 3L * 1024L * 1024L * 1024L;
    /**
     * False until checkRAM succeeds, and a failed check keeps the last value. Volatile, so other
     * threads see the update.
     */
    private static volatile boolean m_isLowRamDevice = false;

    /**
     * A device with less than 3 GB of total memory is a low-RAM device.
     */
    public static void checkRAM(Activity activity) {
        try {
            m_isLowRamDevice = MemoryMonitor.getMemoryInfo(activity).totalMem < LOW_RAM_BYTES;
        } catch (Exception ignored) {
        }
    }

    public static boolean isLowRamDevice() {
        return m_isLowRamDevice;
    }

    /**
     * The activity of the running AdsController, or null when there is none.
     */
    public static AppActivity getAppActivity() {
        AdsController controller = AdsManager.getInstance().getController();
        return controller != null ? controller.getBindActivity() : null;
    }

    /**
     * Null when Remote Config has no value of its own for the key.
     */
    private static FirebaseRemoteConfigValue getRemoteValue(String key) {
        try {
            FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
            // A static source means the key has neither a fetched nor an in-app default value, so
            // the caller's own default is used instead.
            if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                return value;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean getRemoteBool(String key, boolean defaultValue) {
        FirebaseRemoteConfigValue value = getRemoteValue(key);
        return value != null ? value.asBoolean() : defaultValue;
    }

    public static String getRemoteString(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getRemoteValue(key);
        return value != null ? value.asString() : defaultValue;
    }

    public static void updateBannerHeight(final int height) {
        GlobalExecutor.runOnGLThread(() -> nativeUpdateBannerHeight(height));
    }

    public static void onRewardedAdLoaded() {
        GlobalExecutor.runOnGLThread(FunctionLibrary::nativeOnRewardedAdLoaded);
    }

    /**
     * The argument is captured when the task is queued and reaches the native side later on the GL
     * thread, so the report does not run inside this call.
     */
    public static void onRewardedAdClosed(final boolean rewarded) {
        GlobalExecutor.runOnGLThread(() -> nativeOnRewardedAdClosed(rewarded));
    }

    private static native void nativeUpdateBannerHeight(int height);

    private static native void nativeOnRewardedAdLoaded();

    private static native void nativeOnRewardedAdClosed(boolean rewarded);
}
