/*
 * Lazily creates and shares three process-wide executors: a fixed pool of three threads for
 * general work, and two single-thread schedulers for ad and database work. It also forwards tasks
 * to the app activity's UI thread or the Cocos2d-x GL thread. Each getter creates its executor on
 * first use and publishes it with compareAndSet, so every caller ends up with the same instance.
 * Errors are logged as f_log_exception with a tag naming the executor or thread, and the task is
 * dropped. A task is also dropped silently when the executor is shut down or no activity is
 * available.
 */
package com.belvirex.toolkit;

import android.app.Activity;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GlobalExecutor {
    private static final AtomicReference<ExecutorService> m_executorRef = new AtomicReference<>();
    private static final AtomicReference<ScheduledExecutorService> m_adExecutorRef = new AtomicReference<>();
    private static final AtomicReference<ScheduledExecutorService> m_dbExecutorRef = new AtomicReference<>();

    /**
     * If two threads race here, both create a pool but only one compareAndSet wins. The loser
     * shuts down its own pool and returns the winner's, so at most one pool stays published.
     */
    private static ExecutorService getExecutor() {
        try {
            ExecutorService executor = m_executorRef.get();
            if (Objects.nonNull(executor)) {
                return executor;
            }
            executor = Executors.newFixedThreadPool(3);
            if (m_executorRef.compareAndSet(null, executor)) {
                return executor;
            }
            executor.shutdownNow();
            return m_executorRef.get();
        } catch (Exception ignored) {
            FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "ThreadPool");
        }
        return null;
    }

    /**
     * A single thread means ad tasks run one at a time, in submission order for immediate tasks
     * and in due-time order for delayed ones.
     */
    private static ScheduledExecutorService getAdExecutor() {
        try {
            ScheduledExecutorService executor = m_adExecutorRef.get();
            if (Objects.nonNull(executor)) {
                return executor;
            }
            executor = Executors.newSingleThreadScheduledExecutor();
            if (m_adExecutorRef.compareAndSet(null, executor)) {
                return executor;
            }
            executor.shutdownNow();
            return m_adExecutorRef.get();
        } catch (Exception ignored) {
            FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
        }
        return null;
    }

    private static ScheduledExecutorService getDBExecutor() {
        try {
            ScheduledExecutorService executor = m_dbExecutorRef.get();
            if (Objects.nonNull(executor)) {
                return executor;
            }
            executor = Executors.newSingleThreadScheduledExecutor();
            if (m_dbExecutorRef.compareAndSet(null, executor)) {
                return executor;
            }
            executor.shutdownNow();
            return m_dbExecutorRef.get();
        } catch (Exception ignored) {
            FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "DBExecutor");
        }
        return null;
    }

    /**
     * The flag is checked when the task runs, not when it is scheduled. The delay is therefore
     * spent on the executor thread, and only the body is forwarded to the UI thread.
     */
    private static Runnable wrapRunnable(final Runnable run, boolean runOnUiThread) {
        return () -> {
            if (runOnUiThread) {
                runOnUiThread(run);
            } else {
                run.run();
            }
        };
    }

    /**
     * Without an activity the task is dropped without any log; only an exception from posting is
     * logged.
     */
    public static void runOnUiThread(final Runnable run) {
        final Activity act = FunctionLibrary.getAppActivity();
        if (Objects.nonNull(act)) {
            try {
                act.runOnUiThread(run);
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "runOnUiThread");
            }
        }
    }

    /**
     * Posts to the Cocos2d-x GL thread of the current activity, with the same drop and log rules
     * as runOnUiThread.
     */
    public static void runOnGLThread(final Runnable run) {
        final Cocos2dxActivity act = FunctionLibrary.getAppActivity();
        if (Objects.nonNull(act)) {
            try {
                act.runOnGLThread(run);
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "runOnGLThread");
            }
        }
    }

    /**
     * The isShutdown check skips shut-down executors quietly. A rejection that still slips through
     * throws and is caught and logged under the same tag as creation failures.
     */
    public static void runOnThreadPool(final Runnable run) {
        final ExecutorService executor = getExecutor();
        if (Objects.nonNull(executor)) {
            try {
                if (!executor.isShutdown()) {
                    executor.execute(run);
                }
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "ThreadPool");
            }
        }
    }

    public static void runOnAdThread(final Runnable run) {
        final ScheduledExecutorService executor = getAdExecutor();
        if (Objects.nonNull(executor)) {
            try {
                if (!executor.isShutdown()) {
                    executor.execute(run);
                }
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
            }
        }
    }

    public static void runOnDBThread(final Runnable run) {
        final ScheduledExecutorService executor = getDBExecutor();
        if (Objects.nonNull(executor)) {
            try {
                if (!executor.isShutdown()) {
                    executor.execute(run);
                }
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "DBExecutor");
            }
        }
    }

    /**
     * The delay is in milliseconds. With runOnUiThread true, the ad thread only waits out the
     * delay and the task body runs on the UI thread, so a missing activity at that moment drops
     * it.
     */
    public static void scheduleOnAdThread(final Runnable run, long delayMillis, boolean runOnUiThread) {
        final ScheduledExecutorService executor = getAdExecutor();
        if (Objects.nonNull(executor)) {
            try {
                if (!executor.isShutdown()) {
                    executor.schedule(wrapRunnable(run, runOnUiThread), delayMillis, TimeUnit.MILLISECONDS);
                }
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AdExecutor");
            }
        }
    }

    /**
     * Same as scheduleOnAdThread but on the database thread, so delayed DB tasks never run
     * alongside other DB tasks on that executor.
     */
    public static void scheduleOnDBThread(final Runnable run, long delayMillis, boolean runOnUiThread) {
        final ScheduledExecutorService executor = getDBExecutor();
        if (Objects.nonNull(executor)) {
            try {
                if (!executor.isShutdown()) {
                    executor.schedule(wrapRunnable(run, runOnUiThread), delayMillis, TimeUnit.MILLISECONDS);
                }
            } catch (Exception ignored) {
                FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "DBExecutor");
            }
        }
    }
}
