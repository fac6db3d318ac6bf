// Stand-in for the Google Mobile Ads SDK's banner view: a load answers from the network state; a loaded
// banner shows a plain bar at its size and reports a paid event.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String mAdUnitId;
    /**
     * Defaults to BANNER, whereas the SDK's AdView throws when loadAd runs with no size set.
     */
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mAdListener;
    private OnPaidEventListener mPaidEventListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        StubNetwork.load(getContext(), mAdUnitId, () -> {
            if (mDestroyed) {
                return;
            }
            removeAllViews();
            TextView bar = new TextView(getContext());
            bar.setText("Ad");
            bar.setTextColor(Color.BLACK);
            bar.setBackgroundColor(Color.rgb(250, 210, 80));
            bar.setGravity(Gravity.CENTER);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, mAdSize.getHeightInPixels(getContext())));
            // Throws when no listener was set, unlike the SDK, where the listener is optional.
            mAdListener.onAdLoaded();
            if (mPaidEventListener != null) {
                mPaidEventListener.onPaidEvent(new AdValue(1, "USD", 500L));
            }
        }, error -> {
            if (!mDestroyed) {
                mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
