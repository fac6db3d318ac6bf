/*
 * Tests GlobalExecutor and AdExecutor. A delayed task on the ad thread runs on the main thread
 * only when its last argument is true, and an AdExecutor still runs both immediate and scheduled
 * tasks after destroy.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ExecutorsTest extends Game {

    @Test
    public void aDelayedTaskHopsToTheMainThreadOnlyWhenAsked() throws InterruptedException {
        // Kept in game so closeGame tears the activity down after the test.
        game = Robolectric.buildActivity(AppActivity.class).setup();
        AtomicReference<Thread> onUi = new AtomicReference<>();
        AtomicReference<Thread> onAd = new AtomicReference<>();
        GlobalExecutor.scheduleOnAdThread(() -> onUi.set(Thread.currentThread()), 100L, true);
        GlobalExecutor.scheduleOnAdThread(() -> onAd.set(Thread.currentThread()), 100L, false);
        waitUntil("both ran", () -> onUi.get() != null && onAd.get() != null);
        assertSame(Looper.getMainLooper().getThread(), onUi.get());
        assertNotEquals(Looper.getMainLooper().getThread(), onAd.get());
    }

    @Test
    public void adExecutorRunsAgainAfterDestroy() throws InterruptedException {
        AdExecutor executor = new AdExecutor();
        executor.destroy();
        // Two counts, so both execute and schedule must each run once within five seconds.
        CountDownLatch latch = new CountDownLatch(2);
        executor.execute(latch::countDown);
        executor.schedule(latch::countDown, 10L);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }
}
