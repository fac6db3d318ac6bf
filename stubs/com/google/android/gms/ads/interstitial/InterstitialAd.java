// Stand-in for the Google Mobile Ads SDK's interstitial ad: a load answers from the network state, a show
// plays the full-screen steps.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.StubNetwork;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
        super(5000L);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StubNetwork.load(context, adUnitId, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        play(activity, null);
    }
}
