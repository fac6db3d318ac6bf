/*
 * Runs the whole launch as one test, waits until the banner has a height and both the rewarded and
 * interstitial ads report loaded, then prints the front activity, the ad states, the analytics
 * events and the native calls to standard output.
 */
package org.cocos2dx.cpp;

import com.belvirex.toolkit.AdsController;

import org.junit.Test;

/**
 * The program's start: launches it as a launcher does, on Robolectric's device with the
 * stand-ins, waits until the ads have loaded and prints what came of it.
 */
public class Start extends Game {

    @Test
    public void launch() {
        start();
        // Fails after 30 s if any of the three never becomes ready.
        waitUntil("the ads", () -> controller().getBannerHeight() > 0
                && controller().isRewardedAdLoaded() && controller().isInterstitialAdLoaded());
        AdsController ads = controller();
        System.out.println("Activity in front: " + game.get().getClass().getSimpleName());
        System.out.println("Banner height: " + ads.getBannerHeight() + " px");
        System.out.println("Rewarded ad ready: " + ads.isRewardedAdLoaded());
        System.out.println("Interstitial ad ready: " + ads.isInterstitialAdLoaded());
        System.out.println("Analytics events: " + events());
        System.out.println("The game was told: " + told());
    }
}
