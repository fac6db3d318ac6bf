/*
 * Robolectric shadow for FunctionLibrary's three native calls that appends each call as a line of
 * text to one shared list instead of entering native code.
 */
package com.belvirex.toolkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's native side: records what the game was told.
 */
@Implements(FunctionLibrary.class)
public class ShadowFunctionLibrary {
    /**
     * A copy-on-write list lets other threads append while a test iterates over it; Game.resetGame
     * clears it before each test.
     */
    public static final List<String> told = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void nativeUpdateBannerHeight(int height) {
        told.add("bannerHeight " + height);
    }

    @Implementation
    protected static void nativeOnRewardedAdLoaded() {
        told.add("loaded");
    }

    @Implementation
    protected static void nativeOnRewardedAdClosed(boolean rewarded) {
        told.add("closed " + rewarded);
    }
}
