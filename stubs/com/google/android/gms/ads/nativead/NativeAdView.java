// Stand-in for the Google Mobile Ads SDK's native ad view: the asset views need no tracking here, and
// setting the ad records its impression on the main thread after a post.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeAd(NativeAd nativeAd) {
        post(nativeAd::recordImpression);
    }
}
