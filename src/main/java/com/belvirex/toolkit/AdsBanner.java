/*
 * Shows an anchored adaptive banner at the bottom of the bound activity. initialize adds an empty
 * full-width container and waits for a global layout pass; onContainerReady then calls
 * createBanner once, which builds the AdView, sizes it to the current window width and starts
 * loading. Load results report the pixel height through FunctionLibrary and, on low-RAM devices,
 * notify the controller through onBannerDone. The controller is held weakly, and once it is gone
 * or destroyed every guarded entry point treats the banner as destroyed.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

public class AdsBanner {
    /**
     * Held weakly so the banner never keeps the controller alive. destroy clears it, which makes
     * isDestroyed report true from then on.
     */
    private final WeakReference<AdsController> mController;
    /**
     * The requested visibility. It is kept even before the AdView exists and is applied when
     * createBanner builds it.
     */
    private boolean mBannerVisible;
    /**
     * Latch so that repeated layout passes create the banner only once.
     */
    private boolean mContainerReady;
    private AdView mBanner;
    private AdSize mBannerSize;
    private FrameLayout mContainerView;
    private ViewTreeObserver.OnGlobalLayoutListener mContainerLayoutListener;
    private final AtomicInteger mBannerHeight;

    public AdsBanner(@NonNull AdsController controller) {
        mBannerVisible = true;
        mBannerSize = AdSize.BANNER;
        mBannerHeight = new AtomicInteger(0);
        mController = new WeakReference<>(controller);
    }

    /**
     * Must run after initialize, because it adds the AdView to mContainerView. Any exception
     * abandons the banner silently.
     */
    @MainThread
    private void createBanner() {
        if(isDestroyed()) {
            return;
        }
        Context context = getBindActivity();
        if(context == null) {
            return;
        }
        try {
            mBanner = new AdView(context);
            mContainerView.addView(mBanner);
            mBanner.setBackgroundColor(Color.TRANSPARENT);
            mBanner.setAdUnitId(context.getString(R.string.admob_banner_id));
            // Stored in the field because onAdLoaded converts this same size to pixels.
            mBannerSize = getBannerSize();
            mBanner.setAdSize(mBannerSize);
            mBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mBanner.setVisibility(mBannerVisible ? View.VISIBLE : View.GONE);
            mBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if(isDestroyed()) {
                        return;
                    }
                    AppActivity activity = getBindActivity();
                    if(activity != null) {
                        try {
                            int height = mBannerSize.getHeightInPixels(activity);
                            // getAndSet records the new height and also tells whether it changed,
                            // so FunctionLibrary is notified only on a change. For example, a
                            // first load of 150 px notifies, and a reload at 150 px does not.
                            if(mBannerHeight.getAndSet(height) != height) {
                                FunctionLibrary.updateBannerHeight(height);
                            }
                        }catch (Exception ignored) {}

                    }
                    // On low-RAM devices the controller waits for the banner to finish, whether
                    // loaded or failed, before it queues interstitial loads.
                    if(FunctionLibrary.isLowRamDevice()) {
                        AdsController controller = mController.get();
                        if(controller != null) {
                            controller.onBannerDone();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    if(FunctionLibrary.isLowRamDevice()) {
                        AdsController controller = mController.get();
                        if(controller != null) {
                            controller.onBannerDone();
                        }
                    }
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdOpened() {

                }
            });
            mBanner.setOnPaidEventListener(adValue -> {
                try {
                    Bundle bundle = new Bundle();
                    // Revenue arrives in micros, so 2500 micros becomes 0.0025 in the reported
                    // currency. The same bundle is logged under two event names and passed on as
                    // revenue.
                    double revenue = adValue.getValueMicros() / 1000000.0D;
                    bundle.putDouble("value", revenue);
                    bundle.putString("currency", adValue.getCurrencyCode());
                    bundle.putString("ad_format", "banner");
                    bundle.putInt("precision_type", adValue.getPrecisionType());
                    FirebaseAnalyticsManager.getInstance().logEvent("onPaidEvent", bundle);
                    FirebaseAnalyticsManager.getInstance().logEvent("ad_impression", bundle);
                    new RecordRevenueTask().execute(revenue);
                }catch (Exception ignored) {}
            });
            mBanner.loadAd(new AdRequest.Builder().build());
        }catch (Exception ignored) {}
    }

    /**
     * Converts the usable width from pixels to dp for the adaptive size: 1080 px at density 2.75
     * gives (int)392.7 = 392 dp. From Android 11 the current window bounds are used instead of the
     * display width. Falls back to the standard banner size when no activity is bound or a call
     * throws.
     */
    @MainThread
    private AdSize getBannerSize() {
        AdSize adSize = AdSize.BANNER;
        AppActivity activity = getBindActivity();
        if(activity != null) {
            try {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int adWidth = displayMetrics.widthPixels;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    adWidth = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
                }
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int)(adWidth / displayMetrics.density));
            }catch (Exception ignored) {}
        }
        return adSize;
    }

    /**
     * Reached from the layout listener on every layout pass, but only the first pass creates the
     * banner.
     */
    @MainThread
    private void onContainerReady() {
        if(isDestroyed() || mContainerReady) {
            return;
        }
        mContainerReady = true;
        createBanner();
    }

    /**
     * Clears the controller first so that any in-flight ad callback sees isDestroyed and returns.
     * The paid listener is detached before the AdView is destroyed, and the layout listener is
     * unregistered so later layouts no longer reach this object.
     */
    @MainThread
    public void destroy() {
        try {
            mController.clear();
            if(mBanner != null) {
                mBanner.setOnPaidEventListener(null);
                mBanner.destroy();
                mBanner = null;
            }
            if(mContainerView != null) {
                if(mContainerLayoutListener != null) {
                    ViewTreeObserver observer = mContainerView.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(mContainerLayoutListener);
                }
                mContainerView.removeAllViews();
            }
            mContainerView = null;
            mContainerLayoutListener = null;

        }catch (Exception ignored) {}
    }

    public AppActivity getBindActivity() {
        AdsController controller = mController.get();
        if(controller != null) {
            return controller.getBindActivity();
        }
        return null;
    }

    /**
     * Pixel height from the last successful load, or 0 if nothing has loaded.
     */
    public int getHeight() {
        return mBannerHeight.get();
    }

    /**
     * The container fills the width, wraps its content and is pinned to the bottom center, so it
     * takes no height until the banner is added. Nothing is created if no activity is bound.
     */
    @MainThread
    public void initialize() {
        Activity activity = getBindActivity();
        if(activity == null) {
            return;
        }
        try {
            mContainerView = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            activity.addContentView(mContainerView, params);
            // The listener holds only a weak reference, so the view tree does not keep this banner
            // alive.
            WeakReference<AdsBanner> ref = new WeakReference<>(this);
            // The banner is created once the container has been laid out
            mContainerLayoutListener = () -> {
                AdsBanner banner = ref.get();
                if(banner != null) {
                    banner.onContainerReady();
                }
            };
            ViewTreeObserver observer = mContainerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(mContainerLayoutListener);
        }catch (Exception ignored) {}
    }

    /**
     * A cleared or collected controller counts as destroyed.
     */
    public boolean isDestroyed() {
        AdsController controller = mController.get();
        if(controller != null) {
            return controller.isDestroyed();
        }
        return true;
    }

    @MainThread
    public void pause() {
        if(mBanner != null) {
            mBanner.pause();
        }
    }

    @MainThread
    public void resume() {
        if(mBanner != null) {
            mBanner.resume();
        }
    }

    /**
     * Only a change is applied. GONE is used rather than INVISIBLE, so a hidden banner also gives
     * up its layout space.
     */
    @MainThread
    public void setVisible(boolean visible) {
        if(mBannerVisible != visible) {
            mBannerVisible = visible;
            if(mBanner != null) {
                mBanner.setVisibility(mBannerVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
