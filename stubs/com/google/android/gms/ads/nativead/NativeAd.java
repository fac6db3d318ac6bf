// Stand-in for the Google Mobile Ads SDK's native ad: plain assets, and a paid event once its view
// records an impression.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    private OnPaidEventListener mPaidEventListener;
    private boolean mDestroyed;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Fixed text, whereas the SDK returns the loaded ad's own headline.
     */
    public String getHeadline() {
        return "Sponsored";
    }

    public String getCallToAction() {
        return "Install";
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    void recordImpression() {
        if (!mDestroyed && mPaidEventListener != null) {
            mPaidEventListener.onPaidEvent(new AdValue(1, "USD", 2000L));
        }
    }

    public void destroy() {
        mDestroyed = true;
        mPaidEventListener = null;
    }
}
