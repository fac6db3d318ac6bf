/*
 * Each call queues one addition on the DB thread: it reads the total from private preferences,
 * adds the value and writes the total back.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Adds an ad's revenue to a running total on the DB thread. Once the total reaches 0.01 USD it
 * is logged as Total_Ads_Revenue_001 and starts again from zero.
 */
public class RecordRevenueTask {
    private static final String PREFS_NAME = "ads_revenue";
    private static final String KEY_TOTAL = "total_ads_revenue";
    private static final double THRESHOLD_USD = 0.01;

    public void execute(final double valueUsd) {
        GlobalExecutor.runOnDBThread(() -> {
            try {
                SharedPreferences prefs = CurrentActivity.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // The total is kept as the raw bits of a double inside a long, since preferences
                // store no double; a missing key gives bits 0, which is 0.0.
                double total = Double.longBitsToDouble(prefs.getLong(KEY_TOTAL, 0L)) + valueUsd;
                // For example, a stored 0.006 plus 0.005 gives 0.011, which is logged and reset;
                // 0.006 plus 0.003 would just be stored as 0.009.
                if (total >= THRESHOLD_USD) {
                    Bundle params = new Bundle();
                    params.putDouble("value", total);
                    params.putString("currency", "USD");
                    FirebaseAnalyticsManager.getInstance().logEvent("Total_Ads_Revenue_001", params);
                    total = 0.0;
                }
                prefs.edit().putLong(KEY_TOTAL, Double.doubleToRawLongBits(total)).apply();
            } catch (Exception ignored) {
            }
        });
    }
}
