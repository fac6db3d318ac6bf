/*
 * Keeps two interstitial kinds side by side: a native one drawn by NativeAdWrapper and a normal
 * SDK interstitial, each with its own loaded flag, failure flag and failure counter. A load is
 * requested through delayLoadNativeAd or delayLoadNormalAd, which waits on the controller's ad
 * executor and then runs loadNativeAd or loadNormalAd on the UI thread. A successful load sets the
 * loaded flag, and showAd consumes it. Closing or dismissing the ad releases it and schedules the
 * next load after a short pause, while a failed load schedules a retry with a growing delay that
 * onNetworkAvailable can cut short.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeAdWrapper;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

/**
 * Loads and shows a native and a normal interstitial, each on its own. Ad state is touched on the
 * main thread. The controller is held weakly so this object never keeps it alive.
 */
public class AdsInterstitial {
    /**
     * Cleared by destroy. After that, getAdThread and getBindActivity return null and isDestroyed
     * returns true.
     */
    private final WeakReference<AdsController> m_weakController;
    /**
     * Created on the first loadNativeAd and reused for every later load, so its ad unit id is read
     * from Remote Config only once; destroy releases it.
     */
    private NativeAdWrapper m_nativeAd = null;
    /**
     * Loaded flags: set by a successful load, cleared by showAd when it shows that kind, and
     * cleared by destroy.
     */
    private final AtomicBoolean m_isNativeAdLoaded = new AtomicBoolean(false);
    /**
     * The held normal interstitial; it is replaced on each load and dropped by destroyCurNormalAd.
     */
    private InterstitialAd m_normalAd = null;
    private final AtomicBoolean m_isNormalAdLoaded = new AtomicBoolean(false);
    /**
     * Set when a kind's last load failed, so onNetworkAvailable retries it.
     */
    private final AtomicBoolean m_nativeLoadFailed = new AtomicBoolean(false);
    private final AtomicBoolean m_normalLoadFailed = new AtomicBoolean(false);
    /**
     * Consecutive load failures of each kind since its last success. They drive the backoff.
     */
    private int m_nativeReloadTimes;
    private int m_normalReloadTimes;

    public AdsInterstitial(@NonNull AdsController controller) {
        m_weakController = new WeakReference<>(controller);
    }

    /**
     * Both getters return null once the controller is gone or cleared, and every caller checks for
     * that.
     */
    public AdExecutor getAdThread() {
        final AdsController controller = m_weakController.get();
        if (Objects.nonNull(controller)) {
            return controller.getAdThread();
        }
        return null;
    }

    public AppActivity getBindActivity() {
        final AdsController controller = m_weakController.get();
        if (Objects.nonNull(controller)) {
            return controller.getBindActivity();
        }
        return null;
    }

    /**
     * Also true once destroy() has cleared the reference, so every callback returns early after
     * teardown or removeAds.
     */
    public boolean isDestroyed() {
        final AdsController controller = m_weakController.get();
        if (Objects.nonNull(controller)) {
            return controller.isDestroyed();
        }
        return true;
    }

    public boolean isAdLoaded() {
        return m_isNativeAdLoaded.get() || m_isNormalAdLoaded.get();
    }

    /**
     * The native ad wins when both are loaded. With none loaded nothing happens.
     */
    @MainThread
    public void showAd() {
        if (isDestroyed()) {
            return;
        }

        // An exception while showing is swallowed, leaving the flags as they were at that point.
        try {
            final AppActivity activity = getBindActivity();
            if (Objects.nonNull(activity)) {
                // compareAndSet clears the flag as it reads it, so a second showAd cannot show the
                // same ad again before a new load.
                if (Objects.nonNull(m_nativeAd) && m_isNativeAdLoaded.compareAndSet(true, false)) {
                    m_nativeAd.show(activity);
                    return;
                }
                // Reached only when no native ad was ready.
                if (Objects.nonNull(m_normalAd) && m_isNormalAdLoaded.compareAndSet(true, false)) {
                    m_normalAd.show(activity);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Retries at once each kind whose last load failed.
     */
    public void onNetworkAvailable() {
        // Clearing the flag here means each failure gets at most one immediate retry, however
        // often the network comes back.
        if (m_nativeLoadFailed.compareAndSet(true, false)) {
            delayLoadNativeAd(0L);
        }
        if (m_normalLoadFailed.compareAndSet(true, false)) {
            delayLoadNormalAd(0L);
        }
    }

    @MainThread
    public void pause() {

    }

    @MainThread
    public void resume() {

    }

    @MainThread
    public void destroy() {
        try {
            // Cleared first, so any SDK callback arriving during or after teardown sees
            // isDestroyed and returns before touching the fields below.
            m_weakController.clear();
            m_isNativeAdLoaded.set(false);
            m_isNormalAdLoaded.set(false);
            if (Objects.nonNull(m_nativeAd)) {
                m_nativeAd.destroy();
                m_nativeAd = null;
            }
            // The normal interstitial is not destroyed here; only its callbacks are removed.
            destroyCurNormalAd();
        } catch (Exception ignored) {
        }
    }

    /**
     * Waits on the ad executor, then loads on the main thread.
     */
    public void delayLoadNativeAd(long delayMillis) {
        delayLoad(delayMillis, true);
    }

    public void delayLoadNormalAd(long delayMillis) {
        delayLoad(delayMillis, false);
    }

    private void delayLoad(long delayMillis, boolean isNative) {
        if (isDestroyed()) {
            return;
        }

        final AdExecutor adThread = getAdThread();
        if (Objects.nonNull(adThread)) {
            // The task holds this object weakly, so a pending delay doesn't keep it alive. If the
            // object is gone, or has no activity when the delay ends, the load is dropped.
            final WeakReference<AdsInterstitial> interstitial = new WeakReference<>(this);
            adThread.schedule(
                    () -> {
                        final AdsInterstitial ad = interstitial.get();
                        final Activity activity = Objects.nonNull(ad) ? ad.getBindActivity() : null;
                        if (Objects.nonNull(activity)) {
                            // The load methods are main-thread only, so the task only switches to
                            // the UI thread and loads there.
                            activity.runOnUiThread(isNative ? ad::loadNativeAd : ad::loadNormalAd);
                        }
                    },
                    delayMillis);
        }
    }

    @MainThread
    private long getNextDelay(int reloadTimes) {
        // The backoff of AdsRewarded: 2^(n+1) seconds capped at one minute.
        final double delayMillis = Math.pow(2, reloadTimes + 1) * 1000.0f;
        // The caller has already incremented reloadTimes, so the first failure waits 2^2 = 4 s and
        // the third 16 s. The fifth would wait 64 s and is capped to 60000 ms.
        return Math.min((long) delayMillis, 60000L);
    }

    private long getReloadDelay() {
        // The pause after an ad is closed before the next load: 3 s on a low-RAM device, 1 s
        // otherwise.
        return FunctionLibrary.isLowRamDevice() ? 3000L : 1000L;
    }

    @MainThread
    private void loadNativeAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            final Context context = getBindActivity();
            if (Objects.nonNull(context)) {
                // The wrapper is built only once; later calls reuse it and its listener and just
                // start another load.
                if (Objects.isNull(m_nativeAd)) {
                    // A Remote Config value overrides the bundled default native ad unit id.
                    final String adId = FunctionLibrary.getRemoteString(
                            "native_interstitial_id",
                            context.getString(R.string.admob_default_native_interstitial_id));
                    m_nativeAd = new NativeAdWrapper(
                            "Native_Interstitial",
                            false,
                            adId,
                            new NativeAdListener() {
                                @Override
                                public void onAdClosed() {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // Releases the shown ad so the wrapper holds nothing until the
                                    // next load arrives.
                                    m_nativeAd.destroyCurNativeAD();
                                    delayLoadNativeAd(getReloadDelay());
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // Marks the failure for onNetworkAvailable. The counter grows
                                    // with each failure in a row, so every retry waits longer than
                                    // the last.
                                    m_nativeLoadFailed.set(true);
                                    ++m_nativeReloadTimes;
                                    delayLoadNativeAd(getNextDelay(m_nativeReloadTimes));
                                }

                                @Override
                                public void onAdLoaded(@NonNull NativeAd nativeAd) {
                                    // After teardown the fresh ad is released at once, since
                                    // nothing will show it.
                                    if (isDestroyed()) {
                                        nativeAd.destroy();
                                        return;
                                    }
                                    m_nativeAd.setCurNativeAd(nativeAd);
                                    // A success ends the failure run, so the next failure starts
                                    // the backoff again at 4 s.
                                    m_nativeReloadTimes = 0;
                                    m_nativeLoadFailed.set(false);
                                    m_isNativeAdLoaded.set(true);
                                }

                                @Override
                                public void onPaidEvent(int precisionType, long valueMicros, String currencyCode) {
                                    logPaidEvent("native interstitial", precisionType, valueMicros, currencyCode);
                                }
                            });
                }
                // Each call starts a new request even when an ad is already held; setCurNativeAd
                // then replaces the held one.
                m_nativeAd.loadAd(context);
            }
        } catch (Exception ignored) {
        }
    }

    @MainThread
    private void loadNormalAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            final Context context = getBindActivity();
            if (Objects.nonNull(context)) {
                // Unlike the native ad unit, this id comes only from the bundled resource, not
                // from Remote Config.
                InterstitialAd.load(
                        context,
                        context.getString(R.string.admob_interstitial_id),
                        new AdRequest.Builder().build(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                if (isDestroyed()) {
                                    return;
                                }
                                // The callbacks of any ad still held are removed before it is
                                // replaced, so that ad can no longer trigger a reload.
                                destroyCurNormalAd();
                                m_normalAd = interstitialAd;
                                m_normalReloadTimes = 0;
                                m_normalLoadFailed.set(false);
                                m_isNormalAdLoaded.set(true);
                                m_normalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        destroyCurNormalAd();
                                        // The next normal ad is loaded only after this one is
                                        // dismissed or fails to show.
                                        delayLoadNormalAd(getReloadDelay());
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // A failed show is handled as a dismissal: the ad is
                                        // dropped and the next one is loaded.
                                        onAdDismissedFullScreenContent();
                                    }
                                });
                                m_normalAd.setOnPaidEventListener(adValue ->
                                        logPaidEvent("interstitial", adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode()));
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                if (isDestroyed()) {
                                    return;
                                }
                                // Same failure handling as the native kind, with its own counter.
                                m_normalLoadFailed.set(true);
                                ++m_normalReloadTimes;
                                delayLoadNormalAd(getNextDelay(m_normalReloadTimes));
                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }

    private void logPaidEvent(String adType, int precisionType, long valueMicros, String currencyCode) {
        try {
            final Bundle params = new Bundle();
            // valueMicros is in millionths of the currency unit, so 25000 micros becomes 0.025.
            final double value = valueMicros / 1000000.0;
            params.putDouble("value", value);
            params.putString("currency", currencyCode);
            params.putString("ad_format", adType);
            params.putInt("precision_type", precisionType);
            // The same parameters are logged twice: under a custom event name and as Firebase's ad
            // impression event.
            FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", params);
            FirebaseAnalyticsManager.getInstance().logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
            // The value is also added to the running revenue total.
            new RecordRevenueTask().execute(value);
        } catch (Exception ignored) {
        }
    }

    @MainThread
    private void destroyCurNormalAd() {
        if (Objects.nonNull(m_normalAd)) {
            // The callbacks are cleared so a dropped ad can't call back into this object; nothing
            // else releases it.
            m_normalAd.setFullScreenContentCallback(null);
            m_normalAd.setOnPaidEventListener(null);
            m_normalAd = null;
        }
    }
}
