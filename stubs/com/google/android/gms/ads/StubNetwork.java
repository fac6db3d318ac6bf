// Part of the stand-in for the Google Mobile Ads SDK (no such class in the SDK): ad requests are answered
// from the device's network state, on the main thread after a post, and each request is logged under "MobileAds".
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public final class StubNetwork {
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void load(Context context, String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        Log.i("MobileAds", "load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isOnline(context)) {
                onLoaded.run();
            } else {
                onFailed.accept(new LoadAdError(2, "No network connection"));
            }
        });
    }
}
