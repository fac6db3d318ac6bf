/*
 * Robolectric tests of AdsController through a launched AppActivity. They check the order in which
 * start-up requests the ad units on a normal and on a low-RAM device, where the banner sits, how
 * its height is reported and how it hides, and how a stored no-ad flag or removeAds limits what
 * loads and stays loaded. Each test starts the game with Game.start, drives the main looper with
 * waitUntil or idle, and reads requests from loads() and native calls from told().
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.junit.Test;

public class AdsControllerTest extends Game {

    /**
     * Looks for the AdView as the first child of a FrameLayout that is a direct child of the
     * content view; gives null when no such wrapper is there, which the removeAds test uses to
     * prove the banner is gone.
     */
    private static AdView banner(AppActivity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildAt(0) instanceof AdView) {
                return (AdView) ((FrameLayout) child).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void startUpInitialisesOnceAndStaggersTheLoads() {
        // The counter is static, so it is read before start and only this launch's initialisation
        // is counted, whatever earlier tests did.
        int initialized = MobileAds.initializeCount;
        start();
        waitUntil("four loads", () -> loads().size() >= 4);
        // loads() lists the units in request order, so this one comparison checks both which units
        // load and in what sequence.
        assertEquals(Arrays.asList(BANNER, NATIVE_REWARDED, NATIVE_INTERSTITIAL, INTERSTITIAL), loads());
        assertEquals(initialized + 1, MobileAds.initializeCount);
    }

    @Test
    public void lowRamDeviceChainsRewardedThenBannerThenInterstitials() {
        // 2L << 30 is 2 GiB, below the 4 GiB that Game.resetGame sets, which LaunchActivity
        // classes as less than 3 GB, so start-up takes the low-RAM order.
        setTotalMemory(2L << 30);
        start();
        waitUntil("four loads", () -> loads().size() >= 4);
        assertEquals(Arrays.asList(NATIVE_REWARDED, BANNER, NATIVE_INTERSTITIAL, INTERSTITIAL), loads());
    }

    @Test
    public void bannerSitsAtTheBottomTellsItsHeightAndHides() {
        AppActivity activity = start();
        waitUntil("banner height", () -> controller().getBannerHeight() > 0);
        AdView adView = banner(activity);
        // The gravity is set on the wrapper FrameLayout's layout params, not on the AdView's own.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) adView.getParent()).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        int height = controller().getBannerHeight();
        // The height must also reach the native side, which ShadowFunctionLibrary records as
        // "bannerHeight <px>".
        waitUntil("the game told", () -> told().contains("bannerHeight " + height));
        controller().setBannerVisible(false);
        // idle(0) runs any work setBannerVisible posted to the main looper before the visibility
        // is read.
        idle(0);
        assertEquals(View.GONE, adView.getVisibility());
        controller().setBannerVisible(true);
        idle(0);
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    @Test
    public void storedNoAdLoadsOnlyTheRewardedAd() {
        // commit writes synchronously, so the flag is stored before the controller starts and
        // reads it.
        context().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("noAd", true).commit();
        start();
        waitUntil("rewarded loaded", () -> controller().isRewardedAdLoaded());
        idle(0);
        // The real-time sleep gives the ad threads time for their staggered loads, so any load
        // beyond the rewarded one would show up before the check.
        sleep(3000);
        idle(0);
        assertEquals(Arrays.asList(NATIVE_REWARDED), loads());
    }

    @Test
    public void removeAdsTearsDownBannerAndInterstitialsAndKeepsRewarded() {
        AppActivity activity = start();
        waitUntil("all loaded", () -> controller().isInterstitialAdLoaded() && controller().isRewardedAdLoaded()
                && banner(activity) != null);
        controller().removeAds();
        idle(0);
        assertEquals(null, banner(activity));
        assertFalse(controller().isInterstitialAdLoaded());
        assertTrue(controller().isRewardedAdLoaded());
        // The count is kept so the last check proves that neither the GL-side load nor the show
        // request started a new load after removeAds.
        int loads = loads().size();
        controller().loadInterstitialAdFromGL();
        controller().showInterstitialAd();
        sleep(2500);
        idle(0);
        assertEquals(loads, loads().size());
    }
}
