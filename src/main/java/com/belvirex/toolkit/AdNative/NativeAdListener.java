/*
 * Callbacks from a NativeAdWrapper: the outcome of each load, the close button of its shown view,
 * and paid events of the current ad.
 */
package com.belvirex.toolkit.AdNative;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdListener {
    void onAdClosed();

    void onAdFailedToLoad(@NonNull LoadAdError loadAdError);

    void onAdLoaded(@NonNull NativeAd nativeAd);

    void onPaidEvent(int precisionType, long valueMicros, String currencyCode);
}
