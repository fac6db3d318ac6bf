// Stand-in for AppLovin's privacy settings (the SDK is not to be had here): it keeps what it was told.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static Boolean doNotSell;

    public static void setDoNotSell(boolean value, Context context) {
        // The Context is ignored and the value is only kept in a static field, whereas the
        // AppLovin SDK uses the context to apply the setting.
        doNotSell = value;
    }
}
