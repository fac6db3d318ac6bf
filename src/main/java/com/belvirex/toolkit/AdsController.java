/*
 * Drives the ad lifecycle for one activity. delayInitialize schedules doInitialize on the
 * AdExecutor thread, which reads the ad-removal flag and gathers consent. Consent results return
 * on that thread and lead, once, to SDK setup. Setup completion queues staggered banner,
 * interstitial and rewarded loads. On low-RAM devices only the rewarded ad is queued first, and
 * the one-shot hooks onRvDone and onBannerDone chain the rest. View work is posted to the UI
 * thread through BindActivity, using a weak reference and a fresh isDestroyed check. destroy sets
 * its flag before teardown, so late tasks return early.
 */
package com.belvirex.toolkit;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdsController {
    /**
     * Set first in destroy. Nearly every method and posted task checks it and returns, so work
     * queued before destroy becomes a no-op.
     */
    private final AtomicBoolean mIsDestroyed;
    private final BindActivity mBindActivity;
    /**
     * True when ads are removed, either from the stored noAd key at start-up or through removeAds.
     * It suppresses banner and interstitial loading, but rewarded loading still goes ahead.
     */
    private final AtomicBoolean mAdRemoved;
    private final AdExecutor mAdThread;
    /**
     * Set when SDK setup starts, so that repeated consent callbacks cannot set up the SDKs twice.
     * mSdkInitializeCompleted is set only once MobileAds reports completion.
     */
    private final AtomicBoolean mSdkInitialized;
    private final AtomicBoolean mSdkInitializeCompleted;
    private final GoogleMobileAdsConsent mConsent;
    private final AdsBanner mBanner;
    private final AdsInterstitial mInterstitial;
    private final AdsRewarded mRewarded;
    /**
     * One-shot latches so that onRvDone and onBannerDone act only on their first call.
     */
    private final AtomicBoolean mRvDone;
    private final AtomicBoolean mBannerDone;

    /**
     * The activity is bound before the consent helper is constructed with it.
     */
    public AdsController(@NonNull AppActivity activity) {
        mIsDestroyed = new AtomicBoolean(false);
        mBindActivity = new BindActivity();
        mAdRemoved = new AtomicBoolean(false);
        mAdThread = new AdExecutor();
        mSdkInitialized = new AtomicBoolean(false);
        mSdkInitializeCompleted = new AtomicBoolean(false);
        mBanner = new AdsBanner(this);
        mInterstitial = new AdsInterstitial(this);
        mRewarded = new AdsRewarded(this);
        mRvDone = new AtomicBoolean(false);
        mBannerDone = new AtomicBoolean(false);
        mBindActivity.set(activity);
        mConsent = new GoogleMobileAdsConsent(this, activity);
    }

    /**
     * Runs on the ad thread. If reading the noAd key fails, ads stay enabled and consent gathering
     * still proceeds.
     */
    private void doInitialize() {
        if(isDestroyed()) {
            return;
        }
        try {
            boolean result = Cocos2dxHelper.getBoolForKey("noAd", false);
            mAdRemoved.set(result);
        }catch (Exception ignored) {}
        gatherConsent();
    }

    /**
     * Both consent callbacks hop back to the ad thread. A callback without an error passes true,
     * so the privacy choices are pushed to the networks; a failure passes false. If ads can
     * already be requested, setup proceeds at once without waiting for the form. A later callback
     * can still push privacy results, while the guard in initializeMobileSDK keeps setup to one
     * run. An exception also proceeds to setup.
     */
    private void gatherConsent() {
        if(isDestroyed()) {
            return;
        }
        try {
            WeakReference<AdsController> ref = new WeakReference<>(this);
            mConsent.gatherConsent(new GoogleMobileAdsConsent.OnConsentGatheringCompleteListener() {
                @Override
                public void consentGatheringComplete(FormError error) {
                    boolean result = error == null;
                    mAdThread.execute(() -> {
                        AdsController controller = ref.get();
                        if(controller != null) {
                            controller.onGatherConsentCompleted(result);
                        }
                    });
                }

                @Override
                public void consentGatheringFailure() {
                    mAdThread.execute(() -> {
                        AdsController controller = ref.get();
                        if(controller != null) {
                            controller.onGatherConsentCompleted(false);
                        }
                    });
                }
            });
            if(mConsent.canRequestAds()) {
                onGatherConsentCompleted(false);
            }
        }catch (Exception ignored) {
            onGatherConsentCompleted(false);
        }
    }

    /**
     * Banner views must be built on the UI thread, so the work is posted there. The controller is
     * checked again there because destroy may run in between.
     */
    private void initBanner() {
        if(isDestroyed()) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            AdsController controller = ref.get();
            if(controller != null && !controller.isDestroyed()) {
                controller.mBanner.initialize();
            }
        });
    }

    /**
     * compareAndSet makes this a one-time step even when consent completes more than once. Smaato
     * is initialized from the application context, test device ids are registered only in
     * TEST_MODE, and MobileAds reports completion to onInitializeCompleted.
     */
    private void initializeMobileSDK() {
        if(!isDestroyed() && mSdkInitialized.compareAndSet(false, true)) {
            AppActivity activity = getBindActivity();
            if(activity == null) {
                return;
            }
            try {
                Application application = CurrentActivity.getApplication();
                if(application != null) {
                    SmaatoSdk.init(application, Config.builder().setLogLevel(LogLevel.INFO).setHttpsOnly(false).build(), application.getString(R.string.smaato_app_id));
                }
                if(AdsManager.TEST_MODE) {
                    List<String> testDeviceIds = Arrays.asList(
                            "00C617981D5A6DEA0525EF180888D004",
                            "C37108CF21B234A0BCBD04ADC3B01E23"
                    );
                    RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                    MobileAds.setRequestConfiguration(configuration);
                }
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus status) {
                        onInitializeCompleted();
                    }
                });
            }catch (Exception ignored) {}
        }
    }

    /**
     * showForm is true only when the consent flow finished without an error. Only then are the
     * GDPR and US privacy signals sent before setup.
     */
    private void onGatherConsentCompleted(boolean showForm) {
        if(isDestroyed()) {
            return;
        }
        if(showForm) {
            mConsent.getIsUserPurposeConsents();
            sendGDPRResult();
            sendUSCCAResult();
        }
        initializeMobileSDK();
    }

    /**
     * On a normal device with ads enabled, the banner is scheduled at 1000 ms and the rewarded ad
     * is requested at 2000 ms. Native and normal interstitials are requested at 3000 and 4000 ms.
     * With ads removed, only the rewarded request remains. On low-RAM devices only the rewarded
     * request is made, at 1000 ms, and the banner and interstitials can follow through onRvDone
     * and onBannerDone.
     */
    @MainThread
    private void onInitializeCompleted() {
        if(isDestroyed()) {
            return;
        }
        mSdkInitializeCompleted.set(true);
        try {
            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            if(sdk != null) {
                sdk.setDoNotTrackStatus(true);
            }
        }catch (Exception ignored) {}
        WeakReference<AdsController> ref = new WeakReference<>(this);
        if(FunctionLibrary.isLowRamDevice()) {
            mRewarded.delayLoadNext(1000L);
        }else {
            if(!mAdRemoved.get()) {
                mAdThread.schedule(() -> {
                    AdsController controller = ref.get();
                    if(controller != null) {
                        controller.initBanner();
                    }
                }, 1000L);
                mInterstitial.delayLoadNativeAd(3000L);
                mInterstitial.delayLoadNormalAd(4000L);
            }
            mRewarded.delayLoadNext(2000L);
        }
    }

    /**
     * Acts only when the consent status differs from the last stored one and privacy options are
     * required, so an unchanged choice is not sent again. The boolean consent becomes 1 or 0 for
     * the networks that take an int.
     */
    private void sendGDPRResult() {
        if(isDestroyed()) {
            return;
        }
        AppActivity activity = getBindActivity();
        if(activity == null) {
            return;
        }
        try {
            if(mConsent.getLastConsentStatus() != mConsent.getConsentStatus() && mConsent.isPrivacyOptionsRequired()) {
                boolean userConsent = mConsent.getIsUserPurposeConsents();
                IronSource.setConsent(userConsent);
                MetaData metaData = new MetaData(activity);
                metaData.set("gdpr.consent", userConsent);
                metaData.commit();
                int gdprStatus = userConsent ? 1 : 0;
                PangleMediationAdapter.setGDPRConsent(gdprStatus);
                VunglePrivacySettings.setGDPRStatus(userConsent, null);
                MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                if(sdk != null) {
                    sdk.setConsentStatus(activity, gdprStatus);
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                if(prefs != null) {
                    // The first character of the IAB TCF purpose-consents string is the flag for
                    // purpose 1. An empty or missing string skips the analytics step, and that
                    // single flag is reported for all four consent values.
                    String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
                    if(!purposeConsents.isEmpty()) {
                        boolean hasConsent = purposeConsents.charAt(0) == '1';
                        FirebaseAnalyticsManager.getInstance().sendGDPRConsent(hasConsent, hasConsent, hasConsent, hasConsent);
                        FirebaseAnalyticsManager.getInstance().logEvent(hasConsent ? "GDPR_GRANTED" : "GDPR_DENIED");
                    }
                }
            }
        }catch (Exception ignored) {}
    }

    /**
     * When privacy options are not required, each network called here is told not to sell data.
     * Otherwise nothing is changed.
     */
    private void sendUSCCAResult() {
        if(isDestroyed()) {
            return;
        }
        AppActivity activity = getBindActivity();
        if(activity == null) {
            return;
        }
        try {
            boolean showForm = mConsent.isPrivacyOptionsRequired();
            if (!showForm) {
                AppLovinPrivacySettings.setDoNotSell(true, activity);
                IronSource.setMetaData("do_not_sell", "true");
                MetaData metaData = new MetaData(activity);
                metaData.set("privacy.consent", Boolean.FALSE);
                metaData.commit();
                PangleMediationAdapter.setDoNotSell(1);
                VunglePrivacySettings.setCCPAStatus(false);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Start of the whole initialization chain. The delay is in milliseconds.
     */
    public void delayInitialize(long delay) {
        if(isDestroyed()) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mAdThread.schedule(() -> {
            AdsController controller = ref.get();
            if(controller != null) {
                controller.doInitialize();
            }
        }, delay);
    }

    /**
     * The flag is set first so that tasks still queued on the ad or UI thread see it and return.
     * The executor is then shut down and each component is released.
     */
    public void destroy() {
        mIsDestroyed.set(true);
        mBindActivity.destroy();
        mAdThread.destroy();
        mConsent.destroy();
        mBanner.destroy();
        mInterstitial.destroy();
        mRewarded.destroy();
        SMAAdMobAdapter.onDestroy();
    }

    public AdExecutor getAdThread() {
        return mAdThread;
    }

    /**
     * Returns 0 after destroy or before the banner has loaded.
     */
    public int getBannerHeight() {
        if(isDestroyed()) {
            return 0;
        }
        return mBanner.getHeight();
    }

    public AppActivity getBindActivity() {
        return mBindActivity.get();
    }

    public boolean isDestroyed() {
        return mIsDestroyed.get();
    }

    public boolean isInterstitialAdLoaded() {
        return mInterstitial.isAdLoaded();
    }

    /**
     * Returns false after destroy instead of asking the consent helper.
     */
    public boolean isPrivacyOptionsRequired() {
        if(isDestroyed()) {
            return false;
        }
        return mConsent.isPrivacyOptionsRequired();
    }

    public boolean isRewardedAdLoaded() {
        return mRewarded.isAdLoaded();
    }

    public boolean isSdkInitializeCompleted() {
        return mSdkInitializeCompleted.get();
    }

    /**
     * Ignored until SDK setup has completed. Requests native and then normal interstitial loads
     * with delays of 1000 and 2000 ms.
     */
    public void loadInterstitialAdFromGL() {
        if(!isDestroyed() && mSdkInitializeCompleted.get()) {
            mInterstitial.delayLoadNativeAd(1000L);
            mInterstitial.delayLoadNormalAd(2000L);
        }
    }

    /**
     * Runs once. Uses longer delays while MemoryMonitor reports low memory: 4000 and 6000 ms
     * instead of 3000 and 5000.
     */
    public void onBannerDone() {
        if(isDestroyed() || !mBannerDone.compareAndSet(false, true)) {
            return;
        }
        if(!mAdRemoved.get()) {
            mInterstitial.delayLoadNativeAd(MemoryMonitor.isOnLowMemory() ? 4000L : 3000L);
            mInterstitial.delayLoadNormalAd(MemoryMonitor.isOnLowMemory() ? 6000L : 5000L);
        }
    }

    public void onNetworkAvailable() {
        mInterstitial.onNetworkAvailable();
    }

    /**
     * Runs once. Schedules the banner 1000 ms later unless ads are removed.
     */
    public void onRvDone() {
        if(isDestroyed() || !mRvDone.compareAndSet(false, true)) {
            return;
        }
        if(!mAdRemoved.get()) {
            WeakReference<AdsController> ref = new WeakReference<>(this);
            mAdThread.schedule(() -> {
                AdsController controller = ref.get();
                if(controller != null) {
                    controller.initBanner();
                }
            }, 1000L);
        }
    }

    /**
     * Forwards to each component and to the IronSource lifecycle hook, which needs the bound
     * activity.
     */
    public void pause() {
        if(isDestroyed()) {
            return;
        }
        mBanner.pause();
        mInterstitial.pause();
        mRewarded.pause();
        AppActivity activity = getBindActivity();
        if(activity != null) {
            IronSource.onPause(activity);
        }
    }

    /**
     * compareAndSet makes repeat calls no-ops. The banner and interstitial are destroyed on the UI
     * thread, and the rewarded ad is kept.
     */
    public void removeAds() {
        if(isDestroyed() || !mAdRemoved.compareAndSet(false, true)) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            AdsController controller = ref.get();
            if(controller != null && !controller.isDestroyed()) {
                controller.mBanner.destroy();
                controller.mInterstitial.destroy();
            }
        });
    }

    public void resume() {
        if(isDestroyed()) {
            return;
        }
        mBanner.resume();
        mInterstitial.resume();
        mRewarded.resume();
        AppActivity activity = getBindActivity();
        if(activity != null) {
            IronSource.onResume(activity);
        }
    }

    public void setBannerVisible(boolean visible) {
        if(isDestroyed()) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            AdsController controller = ref.get();
            if(controller != null && !controller.isDestroyed()) {
                controller.mBanner.setVisible(visible);
            }
        });
    }

    public void showInterstitialAd() {
        if(isDestroyed()) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            AdsController controller = ref.get();
            if(controller != null && !controller.isDestroyed()) {
                controller.mInterstitial.showAd();
            }
        });
    }

    /**
     * The privacy form is shown from the UI thread, and only if the controller is still alive when
     * the task runs.
     */
    public void showPrivacyOptionsForm() {
        if(isDestroyed()) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            AdsController controller = ref.get();
            if(controller != null && !controller.isDestroyed()) {
                controller.mConsent.showPrivacyOptionsForm();
            }
        });
    }

    public void showRewardedAd() {
        if(isDestroyed()) {
            return;
        }
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mBindActivity.runOnUiThread(() -> {
            AdsController controller = ref.get();
            if(controller != null && !controller.isDestroyed()) {
                controller.mRewarded.showAd();
            }
        });
    }

    /**
     * Posted to the ad thread without a destroyed check here, because sendGDPRResult makes that
     * check itself.
     */
    public void updateGDPRResult() {
        WeakReference<AdsController> ref = new WeakReference<>(this);
        mAdThread.execute(() -> {
            AdsController controller = ref.get();
            if(controller != null) {
                controller.sendGDPRResult();
            }
        });
    }
}
