// Stand-in for the Smaato SDK's start-up: it keeps the publisher id and configuration it was given.
package com.smaato.sdk.core;

import android.app.Application;

public class SmaatoSdk {
    public static String publisherId;
    public static Config config;

    public static void init(Application application, Config value, String id) {
        config = value;
        publisherId = id;
    }
}
