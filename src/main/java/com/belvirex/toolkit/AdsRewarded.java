/*
 * Keeps one rewarded ad ready and shows it on request. The ad can come from either of two sources:
 * a native-format rewarded ad managed through NativeAdWrapper, or a standard RewardedAd. A load
 * request is scheduled on the controller's ad thread and then moved to the UI thread. There,
 * doLoadNext sorts the bidding items and loads the first source that is not marked skipped. A
 * failed load marks its source skipped and retries with exponential backoff. A successful load
 * clears the skips and the failure count. Showing consumes the loaded flag and reports the close
 * through FunctionLibrary.onRewardedAdClosed, after which the next load is scheduled. The
 * controller is held only weakly, and once it is gone or cleared every entry point and callback
 * stops early.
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
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeAdWrapper;
import com.belvirex.toolkit.model.BiddingItem;
import com.belvirex.toolkit.model.BiddingItemType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdsRewarded {
    /**
     * Cleared by destroy(), and from then on isDestroyed() reports true, so callbacks that arrive
     * later do nothing.
     */
    private final WeakReference<AdsController> m_weakController;
    /**
     * Filled once by addBiddingItemIfNeeded with at most one item per source type. Each item's
     * skip flag rotates loading between sources, and its price is updated from paid events.
     */
    private final List<BiddingItem> m_biddingList = new ArrayList<>();
    /**
     * Created lazily on the first native load and reused for every later native load; it is
     * released and nulled only in destroy().
     */
    private NativeAdWrapper m_nativeAd = null;
    /**
     * Set by the load callbacks and cleared by showAd with compareAndSet(true, false), so a loaded
     * ad can be handed to show() at most once, even if showAd is called twice.
     */
    private final AtomicBoolean m_isNativeAdLoaded = new AtomicBoolean(false);
    private RewardedAd m_normalAd = null;
    /**
     * Reset to false just before each standard ad is shown and set by the reward listener. It is
     * read on dismissal to tell FunctionLibrary whether the reward was earned.
     */
    private final AtomicBoolean m_userEarnedReward = new AtomicBoolean(false);
    private final AtomicBoolean m_isNormalAdLoaded = new AtomicBoolean(false);
    /**
     * True from the moment show() is called until the ad closes or fails to show. destroy() uses
     * it to tell AdsManager that a rewarded ad was forced closed.
     */
    private final AtomicBoolean m_showingAd = new AtomicBoolean(false);
    /**
     * Count of consecutive load failures across both sources, used by getNextDelay. Any successful
     * load sets it back to 0.
     */
    private int m_reloadTimes;

    public AdsRewarded(@NonNull AdsController controller) {
        m_weakController = new WeakReference<>(controller);
    }

    /**
     * Returns null once the controller has been collected or cleared, and callers must check for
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
     * A missing controller counts as destroyed, which is what stops scheduled loads and late SDK
     * callbacks after destroy().
     */
    public boolean isDestroyed() {
        final AdsController controller = m_weakController.get();
        if (Objects.nonNull(controller)) {
            return controller.isDestroyed();
        }
        return true;
    }

    /**
     * True if either source has an ad ready; showAd prefers the native ad when both are ready.
     */
    public boolean isAdLoaded() {
        return m_isNativeAdLoaded.get() || m_isNormalAdLoaded.get();
    }

    @MainThread
    public void showAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            final AppActivity activity = getBindActivity();
            if (Objects.nonNull(activity)) {
                // The flag is consumed before show(), so isAdLoaded() turns false at once and a
                // repeat call cannot show the same ad again.
                if (Objects.nonNull(m_nativeAd) && m_isNativeAdLoaded.compareAndSet(true, false)) {
                    m_showingAd.set(true);
                    m_nativeAd.show(activity);
                    return;
                }
                if (Objects.nonNull(m_normalAd) && m_isNormalAdLoaded.compareAndSet(true, false)) {
                    m_showingAd.set(true);
                    // Cleared before showing so that a reward earned on an earlier ad cannot carry
                    // over to this one.
                    m_userEarnedReward.set(false);
                    m_normalAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            m_userEarnedReward.set(true);
                        }
                    });
                    return;
                }
            }
        } catch (Exception ignored) {
        }

        FunctionLibrary.onRewardedAdClosed(true);
    }

    @MainThread
    public void destroy() {
        try {
            m_weakController.clear();
            if (Objects.nonNull(m_nativeAd)) {
                m_nativeAd.destroy();
                m_nativeAd = null;
            }

            destroyCurNormalAd();

            // Only an ad still on screen triggers the force-close flag; compareAndSet also clears
            // m_showingAd so this happens once.
            if (m_showingAd.compareAndSet(true, false)) {
                AdsManager.getInstance().setForceCloseRewardedAd(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lifecycle hooks with no work to do for rewarded ads.
     */
    @MainThread
    public void pause() {

    }

    @MainThread
    public void resume() {

    }

    /**
     * Holds only a weak reference in the task, so a pending delayed load does not keep this object
     * alive. If the controller or its ad thread is gone, nothing is scheduled.
     */
    public void delayLoadNext(long delayMillis) {
        if (isDestroyed()) {
            return;
        }

        final AdExecutor adThread = getAdThread();
        if (Objects.nonNull(adThread)) {
            final WeakReference<AdsRewarded> rewarded = new WeakReference<>(this);
            adThread.schedule(
                    () -> {
                        final AdsRewarded reward = rewarded.get();
                        if (Objects.nonNull(reward)) {
                            reward.loadNext();
                        }
                    },
                    delayMillis);
        }
    }

    /**
     * Moves to the UI thread because doLoadNext and the load methods are main-thread only. Posting
     * instead of calling directly also keeps the retry in doLoadNext from growing the stack.
     */
    private void loadNext() {
        if (isDestroyed()) {
            return;
        }

        final Activity activity = getBindActivity();
        if (Objects.nonNull(activity)) {
            final WeakReference<AdsRewarded> rewarded = new WeakReference<>(this);
            activity.runOnUiThread(
                    () -> {
                        final AdsRewarded reward = rewarded.get();
                        if (Objects.nonNull(reward)) {
                            reward.doLoadNext();
                        }
                    }
            );
        }
    }

    @MainThread
    private void doLoadNext() {
        if (isDestroyed()) {
            return;
        }

        try {
            addBiddingItemIfNeeded();
            Collections.sort(m_biddingList);

            for (BiddingItem item : m_biddingList) {
                if (!item.skip()) {
                    switch (item.getType()) {
                        case NATIVE:
                            loadNativeAd();
                            break;
                        default:
                            loadNormalAd();
                            break;
                    }
                    return;
                }
            }

            for (BiddingItem item : m_biddingList) {
                item.setSkip(false);
            }

            loadNext();
        } catch (Exception ignored) {
            loadNormalAd();
        }
    }

    @MainThread
    private void setBiddingSkip(BiddingItemType type, boolean skip) {
        for (BiddingItem item : m_biddingList) {
            if (item.getType() == type) {
                item.setSkip(skip);
                break;
            }
        }
    }

    @MainThread
    private void setBiddingPrice(BiddingItemType type, double price) {
        for (BiddingItem item : m_biddingList) {
            if (item.getType() == type) {
                item.setPrice(price);
                break;
            }
        }
    }

    @MainThread
    private void resetBiddingSkip() {
        for (BiddingItem item : m_biddingList) {
            item.setSkip(false);
        }
    }

    @MainThread
    private void addBiddingItemIfNeeded() {
        // Bidding items are added only once.
        if (!m_biddingList.isEmpty()) {
            return;
        }
        // The remote flag defaults to true. When it is off, only NORMAL is added, so the native
        // path is never loaded.
        if (FunctionLibrary.getRemoteBool("native_rewarded_enabled", true)) {
            m_biddingList.add(new BiddingItem(BiddingItemType.NATIVE));
            m_biddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        } else {
            m_biddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        }
    }

    @MainThread
    private void loadNativeAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            final Context context = getBindActivity();
            if (Objects.nonNull(context)) {
                if (Objects.isNull(m_nativeAd)) {
                    final String adId = FunctionLibrary.getRemoteString(
                            "native_rewarded_id",
                            context.getString(R.string.admob_default_native_rewarded_id));
                    m_nativeAd = new NativeAdWrapper(
                            "Native_Rewarded",
                            true,
                            adId,
                            new NativeAdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Cleared before the destroyed check so the flag is accurate
                                    // even when the close arrives after teardown.
                                    m_showingAd.set(false);

                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // Discards the shown native ad but keeps the wrapper. It then
                                    // schedules the next load after 3000 ms on low-RAM devices or
                                    // 1000 ms otherwise, and reports the close with true because
                                    // this path does not track an earned reward.
                                    destroyCurNativeAd();
                                    delayLoadNext(FunctionLibrary.isLowRamDevice() ? 3000 : 1000);
                                    FunctionLibrary.onRewardedAdClosed(true);
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    // Skipping NATIVE makes the next round try NORMAL. The failure
                                    // count grows the backoff, and delayLoadNext itself returns if
                                    // the object is destroyed.
                                    setBiddingSkip(BiddingItemType.NATIVE, true);
                                    ++m_reloadTimes;
                                    delayLoadNext(getNextDelay());
                                    // On low-RAM devices the controller is told through onRvDone
                                    // once a load attempt has finished, on both failure and
                                    // success.
                                    if (FunctionLibrary.isLowRamDevice()) {
                                        final AdsController controller = m_weakController.get();
                                        if (Objects.nonNull(controller)) {
                                            controller.onRvDone();
                                        }
                                    }
                                }

                                @Override
                                public void onAdLoaded(@NonNull NativeAd nativeAd) {
                                    // A load that completes after destroy() is released at once
                                    // instead of being kept.
                                    if (isDestroyed()) {
                                        nativeAd.destroy();
                                        return;
                                    }

                                    try {
                                        if (Objects.nonNull(m_nativeAd)) {
                                            m_nativeAd.setCurNativeAd(nativeAd);
                                        }
                                        m_reloadTimes = 0;
                                        m_isNativeAdLoaded.set(true);
                                        resetBiddingSkip();
                                        FunctionLibrary.onRewardedAdLoaded();
                                        if (FunctionLibrary.isLowRamDevice()) {
                                            final AdsController controller = m_weakController.get();
                                            if (Objects.nonNull(controller)) {
                                                controller.onRvDone();
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onPaidEvent(int precisionType, long valueMicros, String currencyCode) {
                                    // Posted to the UI thread because setBiddingPrice touches the
                                    // list that doLoadNext iterates there. Micros are divided by
                                    // 1,000,000, so 1,500,000 becomes 1.5. The same bundle is
                                    // logged twice, as onPaidEvent and as the standard ad
                                    // impression event.
                                    final Activity activity = getBindActivity();
                                    if (Objects.nonNull(activity)) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final Bundle params = new Bundle();
                                                    final double value = valueMicros / 1000000.0;
                                                    final String adType = "native rewarded";
                                                    params.putDouble("value", value);
                                                    params.putString("currency", currencyCode);
                                                    params.putString("ad_format", adType);
                                                    params.putInt("precision_type", precisionType);
                                                    FirebaseAnalyticsManager
                                                            .getInstance()
                                                            .logEvent("onPaidEvent", params);
                                                    FirebaseAnalyticsManager
                                                            .getInstance()
                                                            .logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);

                                                    new RecordRevenueTask().execute(value);
                                                    setBiddingPrice(BiddingItemType.NATIVE, value);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
                // Runs on every native load request, reusing the one wrapper created above.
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
                RewardedAd.load(
                        context,
                        context.getString(R.string.admob_rewarded_id),
                        new AdRequest.Builder().build(),
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                // A load that completes after destroy() is dropped without being
                                // stored.
                                if (isDestroyed()) {
                                    return;
                                }

                                try {
                                    // The ad is stored and marked ready, skips and failures are
                                    // reset, and the load is reported before the callbacks are
                                    // attached.
                                    m_normalAd = rewardedAd;
                                    m_reloadTimes = 0;
                                    m_isNormalAdLoaded.set(true);
                                    resetBiddingSkip();
                                    FunctionLibrary.onRewardedAdLoaded();

                                    m_normalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Reports whether the reward was earned, detaches and
                                            // drops this ad, then schedules the next load after
                                            // 3000 ms or 1000 ms.
                                            m_showingAd.set(false);

                                            // Called when ad is dismissed.
                                            if (isDestroyed()) {
                                                return;
                                            }

                                            FunctionLibrary.onRewardedAdClosed(m_userEarnedReward.get());
                                            destroyCurNormalAd();
                                            delayLoadNext(FunctionLibrary.isLowRamDevice() ? 3000 : 1000);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            m_showingAd.set(false);

                                            if (isDestroyed()) {
                                                return;
                                            }

                                            FunctionLibrary.onRewardedAdClosed(true);
                                            destroyCurNormalAd();
                                            delayLoadNext(FunctionLibrary.isLowRamDevice() ? 3000 : 1000);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }

                                        @Override
                                        public void onAdImpression() {

                                        }

                                        @Override
                                        public void onAdClicked() {

                                        }
                                    });
                                    m_normalAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(AdValue adValue) {
                                            try {
                                                final Bundle params = new Bundle();
                                                // Converts micros to currency units, so 250,000
                                                // micros becomes 0.25.
                                                final double value = adValue.getValueMicros() / 1000000.0;
                                                final String currency = adValue.getCurrencyCode();
                                                final String adType = "rewarded";
                                                final int precisionType = adValue.getPrecisionType();

                                                params.putDouble("value", value);
                                                params.putString("currency", currency);
                                                params.putString("ad_format", adType);
                                                params.putInt("precision_type", precisionType);
                                                FirebaseAnalyticsManager
                                                        .getInstance()
                                                        .logEvent("onPaidEvent", params);
                                                FirebaseAnalyticsManager
                                                        .getInstance()
                                                        .logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);

                                                new RecordRevenueTask().execute(value);
                                                setBiddingPrice(BiddingItemType.NORMAL, value);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                } catch (Exception ignored) {
                                }
                                // Outside the try block, so on low-RAM devices the controller is
                                // notified even if storing the ad or attaching its callbacks
                                // threw.
                                if (FunctionLibrary.isLowRamDevice()) {
                                    final AdsController controller = m_weakController.get();
                                    if (Objects.nonNull(controller)) {
                                        controller.onRvDone();
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                if (isDestroyed()) {
                                    return;
                                }

                                // Skipping NORMAL hands the next round to the other source, if
                                // present, and the backoff grows with each consecutive failure.
                                setBiddingSkip(BiddingItemType.NORMAL, true);
                                ++m_reloadTimes;
                                delayLoadNext(getNextDelay());
                                if (FunctionLibrary.isLowRamDevice()) {
                                    final AdsController controller = m_weakController.get();
                                    if (Objects.nonNull(controller)) {
                                        controller.onRvDone();
                                    }
                                }
                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }

    @MainThread
    private long getNextDelay() {
        final double delayMillis = Math.pow(2, m_reloadTimes + 1) * 1000.0f;
        return Math.min((long) delayMillis, 60000L);
    }

    @MainThread
    private void destroyCurNativeAd() {
        if (Objects.nonNull(m_nativeAd)) {
            m_nativeAd.destroyCurNativeAD();
        }
    }

    @MainThread
    private void destroyCurNormalAd() {
        if (Objects.nonNull(m_normalAd)) {
            m_normalAd.setFullScreenContentCallback(null);
            m_normalAd.setOnPaidEventListener(null);
            m_normalAd = null;
        }
    }
}
