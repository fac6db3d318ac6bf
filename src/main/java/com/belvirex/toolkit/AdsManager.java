/*
 * A single static instance shared by the whole process. The controller field is null until
 * setController runs, and passing null resets it.
 */
package com.belvirex.toolkit;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands the running AdsController to the game, whose calls reach the controller through
 * getController(). A rewarded ad that teardown cut off is reported closed when the game's
 * activity resumes again.
 */
public class AdsManager {
    public static final boolean TEST_MODE = false;
    private static final AdsManager m_instance = new AdsManager();
    /**
     * Set from outside. onResume consumes it with compareAndSet, so the close is reported once
     * even if resumes repeat.
     */
    private final AtomicBoolean m_forceCloseRewardedAd = new AtomicBoolean(false);
    /**
     * Volatile, so a controller set on one thread is seen by reads on others.
     */
    private volatile AdsController m_controller = null;

    public static AdsManager getInstance() {
        return m_instance;
    }

    public AdsController getController() {
        return m_controller;
    }

    public void setController(AdsController controller) {
        m_controller = controller;
    }

    public void setForceCloseRewardedAd(boolean forceClose) {
        m_forceCloseRewardedAd.set(forceClose);
    }

    /**
     * Called when the game's activity resumes. The cut-off ad is reported only once.
     */
    public void onResume() {
        if (m_forceCloseRewardedAd.compareAndSet(true, false)) {
            FunctionLibrary.onRewardedAdClosed(true);
        }
    }
}
