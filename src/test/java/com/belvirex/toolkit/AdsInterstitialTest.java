/*
 * Robolectric tests of the interstitial pair: a native interstitial added to the activity's
 * content view and a normal one shown in a dialog. The first test shows them in turn, checks that
 * each logs its paid event, and expects both units to be requested again after showing and again
 * after loadInterstitialAdFromGL. The second checks that a load which failed offline is requested
 * again soon after the network callback fires.
 */
package com.belvirex.toolkit;

import static com.belvirex.toolkit.AdsRewardedTest.clickClose;
import static com.belvirex.toolkit.AdsRewardedTest.nativeAdView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Collections;

import org.cocos2dx.cpp.Game;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsInterstitialTest extends Game {

    /**
     * How many times the unit has been requested, counted from the MobileAds log.
     */
    private static int count(String adUnitId) {
        return Collections.frequency(loads(), adUnitId);
    }

    @Test
    public void showsTheNativeThenTheNormalOneAndReloadsEach() {
        Activity activity = start();
        // idle(0) then delivers any callbacks still queued on the main looper before the first
        // show.
        waitUntil("both loaded", () -> count(INTERSTITIAL) == 1 && controller().isInterstitialAdLoaded());
        idle(0);
        controller().showInterstitialAd();
        idle(0);
        NativeAdView adView = nativeAdView(activity);
        assertEquals("Native_Interstitial", adView.getContentDescription());
        assertTrue(events().contains("onPaidEvent {ad_format=native interstitial, currency=USD, precision_type=1, value=0.002}"));
        clickClose(adView);

        controller().showInterstitialAd();
        idle(0);
        // The normal ad's dialog is expected to be closed again once the main looper has idled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events().contains("onPaidEvent {ad_format=interstitial, currency=USD, precision_type=1, value=0.005}"));
        waitUntil("both reloaded", () -> count(NATIVE_INTERSTITIAL) == 2 && count(INTERSTITIAL) == 2);

        controller().loadInterstitialAdFromGL();
        waitUntil("loaded from GL", () -> count(NATIVE_INTERSTITIAL) == 3 && count(INTERSTITIAL) == 3);
    }

    @Test
    public void aLoadThatFailedOfflineIsRetriedWhenTheNetworkComesBack() {
        setOnline(false);
        start();
        waitUntil("normal load failed", () -> count(INTERSTITIAL) == 1);
        idle(0);
        setOnline(true);
        ConnectivityManager manager = context().getSystemService(ConnectivityManager.class);
        // Robolectric does not fire the callbacks itself, so the test calls onAvailable on every
        // registered one, AppActivity's included.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        long since = System.currentTimeMillis();
        waitUntil("retried", () -> count(INTERSTITIAL) == 2 && count(NATIVE_INTERSTITIAL) == 2);
        // The retry must follow the callback within 2000 ms of wall time.
        assertTrue(System.currentTimeMillis() - since < 2000);
        waitUntil("loaded", () -> controller().isInterstitialAdLoaded());
    }
}
