/*
 * Tests revenue logging. A banner's paid event is logged both as onPaidEvent and as ad_impression.
 * RecordRevenueTask adds values on the DB thread and logs Total_Ads_Revenue_001 once the running
 * total reaches one cent.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.Game;
import org.junit.Test;

public class RevenueTest extends Game {

    /**
     * The latch task is queued last, so waiting on it lets every task queued earlier finish first
     * when the DB thread runs tasks in order.
     */
    private static void drainDBThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        GlobalExecutor.runOnDBThread(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private static long totals() {
        return events().stream().filter(e -> e.startsWith("Total_Ads_Revenue_001")).count();
    }

    @Test
    public void aPaidEventIsLoggedAndRecorded() throws InterruptedException {
        start();
        String paid = "{ad_format=banner, currency=USD, precision_type=1, value=5.0E-4}";
        waitUntil("banner paid event", () -> events().contains("onPaidEvent " + paid));
        assertTrue(events().contains("ad_impression " + paid));
        drainDBThread();
        assertEquals(0, totals());
        // The banner's 0.0005 plus 0.0095 makes 0.01, which reaches the threshold, and the event
        // reports value=0.01.
        new RecordRevenueTask().execute(0.0095);
        drainDBThread();
        assertTrue(events().contains("Total_Ads_Revenue_001 {currency=USD, value=0.01}"));
    }

    @Test
    public void smallValuesAddUpToOneCentThenStartAgain() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            // Two values of 0.004 total 0.008, under one cent, so nothing is logged; the third
            // brings it to 0.012 and logs once, and the fourth does not reach a cent again, so the
            // count stays at one.
            new RecordRevenueTask().execute(0.004);
        }
        drainDBThread();
        assertEquals(0, totals());
        new RecordRevenueTask().execute(0.004);
        drainDBThread();
        assertEquals(1, totals());
        new RecordRevenueTask().execute(0.004);
        drainDBThread();
        assertEquals(1, totals());
    }
}
