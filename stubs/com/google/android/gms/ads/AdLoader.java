// Stand-in for the Google Mobile Ads SDK's native ad loader: a load answers from the network state.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    /**
     * The AdRequest is ignored; StubNetwork alone decides the outcome. Success hands a new, empty
     * NativeAd to the native listener, and failure goes to the AdListener.
     */
    public void loadAd(AdRequest request) {
        StubNetwork.load(mBuilder.mContext, mBuilder.mAdUnitId,
                () -> mBuilder.mNativeAdListener.onNativeAdLoaded(new NativeAd()),
                error -> mBuilder.mAdListener.onAdFailedToLoad(error));
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
