/*
 * Base class of the Robolectric tests. Before each test it clears the recorded native calls, turns
 * off the forced rewarded close and sets the device to 4 GiB of RAM; after it, it destroys any
 * activity still alive. start() runs LaunchActivity and then the AppActivity it opens, and
 * waitUntil advances the main looper in 10 ms steps while the ad threads run in real time. loads,
 * events and told read back results from the MobileAds and FirebaseAnalytics log tags and from
 * ShadowFunctionLibrary.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belvirex.toolkit.AdsController;
import com.belvirex.toolkit.AdsManager;
import com.belvirex.toolkit.ShadowFunctionLibrary;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the program as a launcher does, on Robolectric's device, with the stand-ins: the base of
 * the start and of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
    /**
     * Ad unit ids that the tests compare against loads().
     */
    public static final String BANNER = "ca-app-pub-3940256099942544/9214589741";
    public static final String REWARDED = "ca-app-pub-3940256099942544/5224354917";
    public static final String NATIVE_REWARDED = "ca-app-pub-3940256099942544/1044960115";
    public static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String NATIVE_INTERSTITIAL = "ca-app-pub-3940256099942544/2247696110";
    /**
     * The running AppActivity, kept so closeGame can destroy it; tests that build their own
     * activity assign it here.
     */
    protected ActivityController<AppActivity> game;

    @Before
    public void resetGame() {
        ShadowFunctionLibrary.told.clear();
        AdsManager.getInstance().setForceCloseRewardedAd(false);
        // 4L << 30 is 4 GiB, which LaunchActivity classes as more than 3 GB.
        setTotalMemory(4L << 30);
    }

    @After
    public void closeGame() {
        // Skips an activity a test has already destroyed, such as TeardownTest's first one.
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    public static void setTotalMemory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = bytes;
        shadowOf(context().getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    public static void setOnline(boolean online) {
        // Offline is modelled as no active network info at all, online as a connected Wi-Fi
        // network.
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null;
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts LaunchActivity and then the AppActivity that it opens. */
    public AppActivity start() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // 2000 ms of main-looper time covers LaunchActivity's wait, one second normally and two on
        // low RAM.
        idle(2000);
        // The intent LaunchActivity started is reused, so AppActivity is built with what it was
        // launched with.
        Intent intent = shadowOf(context()).getNextStartedActivity();
        game = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return game.get();
    }

    public static AdsController controller() {
        return AdsManager.getInstance().getController();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, while the ad threads run in real time. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // After 30 s of wall time the test fails, naming what it waited for.
        long deadline = System.currentTimeMillis() + 30000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Advancing the looper runs posted main-thread work and due delays, while the real
            // sleep lets the ad threads make progress.
            idle(10);
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The ad units requested so far, in order. */
    public static List<String> loads() {
        // Each MobileAds log line starts with "load "; those five characters are cut off to leave
        // the unit id.
        return log("MobileAds").stream().map(msg -> msg.substring("load ".length())).collect(Collectors.toList());
    }

    public static List<String> events() {
        return log("FirebaseAnalytics");
    }

    public static List<String> told() {
        return ShadowFunctionLibrary.told;
    }
}
