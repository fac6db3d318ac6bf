/*
 * Checks that a rewarded ad still showing when its activity is destroyed is reported closed with a
 * reward exactly once, only when the next AppActivity is created, and not again on a later pause
 * and resume.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TeardownTest extends Game {

    @Test
    public void aRewardedAdCutOffByTeardownIsReportedClosedOnceToTheNextActivity() {
        start();
        waitUntil("rewarded loaded", () -> controller().isRewardedAdLoaded());
        controller().showRewardedAd();
        idle(0);
        // Destroying mid-show reports nothing yet: the list still holds only "loaded".
        game.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded"), AdsRewardedTest.rewardedTold());

        game = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(Arrays.asList("loaded", "closed true"), AdsRewardedTest.rewardedTold());
        game.pause().resume();
        assertEquals(Arrays.asList("loaded", "closed true"), AdsRewardedTest.rewardedTold());
    }
}
