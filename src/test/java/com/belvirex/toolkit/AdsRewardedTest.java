/*
 * Robolectric tests of the rewarded ad, with helpers that AdsInterstitialTest also imports. They
 * check that the native rewarded ad loads, is added to the content view, reports "closed true"
 * when its Close button is clicked and is then requested again. They check that after a native
 * failure a normal rewarded ad is used, and that once its price has been paid it is requested
 * first next time. They check that failed loads wait about four and then about eight seconds
 * between attempts, and that showing with nothing loaded still reports a close with a reward.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.cpp.Game;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsRewardedTest extends Game {

    /**
     * Returns the first NativeAdView that is a direct child of the content view, or null; the
     * tests use null to prove the ad was removed.
     */
    static NativeAdView nativeAdView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof NativeAdView) {
                return (NativeAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Clicks every Button whose text is exactly "Close" among the direct children of the ad view's
     * first child; when there is none, nothing happens.
     */
    static void clickClose(NativeAdView adView) {
        ViewGroup layout = (ViewGroup) adView.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button && "Close".contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
    }

    /**
     * Drops the banner-height reports, leaving only the rewarded calls to the native side in
     * order.
     */
    static List<String> rewardedTold() {
        return told().stream().filter(t -> !t.startsWith("bannerHeight")).collect(Collectors.toList());
    }

    /**
     * Counts requests for either rewarded unit, native or normal.
     */
    private static long rewardedLoads() {
        return loads().stream().filter(id -> id.equals(NATIVE_REWARDED) || id.equals(REWARDED)).count();
    }

    @Test
    public void nativeRewardedLoadsShowsClosesAndLoadsAgain() {
        Activity activity = start();
        waitUntil("rewarded loaded", () -> controller().isRewardedAdLoaded());
        assertEquals(Arrays.asList("loaded"), rewardedTold());
        controller().showRewardedAd();
        idle(0);
        NativeAdView adView = nativeAdView(activity);
        assertEquals("Native_Rewarded", adView.getContentDescription());
        clickClose(adView);
        idle(0);
        assertEquals(null, nativeAdView(activity));
        assertEquals(Arrays.asList("loaded", "closed true"), rewardedTold());
        waitUntil("the next load", () -> rewardedLoads() == 2 && controller().isRewardedAdLoaded());
        assertEquals(NATIVE_REWARDED, loads().get(loads().size() - 1));
    }

    @Test
    public void normalRewardedAfterANativeFailureAndItsPriceLeadsTheNextLoad() {
        setOnline(false);
        start();
        // idle(0) delivers the native failure before the network comes back, so the next attempt
        // goes online.
        waitUntil("native load failed", () -> loads().contains(NATIVE_REWARDED));
        idle(0);
        setOnline(true);
        waitUntil("normal rewarded loaded", () -> controller().isRewardedAdLoaded());
        assertEquals(REWARDED, loads().get(loads().size() - 1));

        // Closed by the user before the reward.
        controller().showRewardedAd();
        // Steps the main looper one task at a time and stops as soon as the paid event is logged,
        // so the dialog is dismissed before any reward is granted.
        while (!events().contains("onPaidEvent {ad_format=rewarded, currency=USD, precision_type=1, value=0.01}")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Dismissing the dialog stands for the user closing it early, so the native side gets
        // "closed false".
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        assertEquals("closed false", told().get(told().size() - 1));

        // The paid price puts the normal ad first, and this one plays to the reward.
        waitUntil("rewarded loaded again", () -> controller().isRewardedAdLoaded());
        assertEquals(REWARDED, loads().get(loads().size() - 1));
        controller().showRewardedAd();
        idle(0);
        assertEquals("closed true", told().get(told().size() - 1));
    }

    @Test
    public void failedLoadsBackOffAndShowingNothingReportsAClose() {
        setOnline(false);
        start();
        List<Long> times = new ArrayList<>();
        // The condition notes the wall time whenever the rewarded request count grows, so the gaps
        // between the first three attempts can be measured.
        waitUntil("three attempts", () -> {
            if (rewardedLoads() > times.size()) {
                times.add(System.currentTimeMillis());
            }
            return times.size() == 3;
        });
        long first = times.get(1) - times.get(0);
        long second = times.get(2) - times.get(1);
        // The wait grows from about 4 s to about 8 s, with slack for the 10 ms polling steps.
        assertTrue("first wait " + first, first >= 3900 && first < 6000);
        assertTrue("second wait " + second, second >= 7900 && second < 10000);

        controller().showRewardedAd();
        idle(0);
        // Nothing is loaded while offline, yet the show call still reports a close with the reward
        // to the native side.
        assertEquals(Arrays.asList("closed true"), rewardedTold());
    }
}
