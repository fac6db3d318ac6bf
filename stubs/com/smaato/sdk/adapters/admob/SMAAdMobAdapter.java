// Stand-in for Smaato's AdMob adapter: it keeps whether it was told to destroy.
package com.smaato.sdk.adapters.admob;

public class SMAAdMobAdapter {
    public static boolean destroyed;

    public static void onDestroy() {
        destroyed = true;
    }
}
