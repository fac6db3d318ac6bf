// Stand-in for the ironSource SDK's privacy and lifecycle calls: it keeps what it was told.
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
    public static Boolean consent;
    public static final Map<String, String> metaData = new ConcurrentHashMap<>();
    public static boolean resumed;

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }
}
