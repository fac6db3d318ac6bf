/*
 * Wraps one native ad unit. loadAd asks the SDK for an ad and passes it straight to the listener,
 * which must hand it back through setCurNativeAd before show can draw it. show builds a new
 * full-screen view on every call and keeps it in m_adView, and the close button removes that view
 * and reports onAdClosed. The held ad and the view are released separately: destroyCurNativeAD
 * releases the ad, removeAdView takes down the view, and destroy does both.
 */
package com.belvirex.toolkit.AdNative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads native ads for one ad unit and shows the current one full-screen over an activity. The
 * wrapper and its listener live on across loads; only the ad inside is replaced.
 */
public class NativeAdWrapper {
    /**
     * Used only as the shown view's content description.
     */
    private final String m_name;
    private final boolean m_isRewarded;
    private final String m_adUnitId;
    private final NativeAdListener m_listener;
    /**
     * Null before the first setCurNativeAd and after destroyCurNativeAD; show expects it to be
     * set.
     */
    private NativeAd m_curNativeAd = null;
    /**
     * The view last added by show, kept so removeAdView can detach it; null when none is on
     * screen.
     */
    private NativeAdView m_adView = null;

    public NativeAdWrapper(String name, boolean isRewarded, String adUnitId, @NonNull NativeAdListener listener) {
        m_name = name;
        m_isRewarded = isRewarded;
        m_adUnitId = adUnitId;
        m_listener = listener;
    }

    @MainThread
    public void loadAd(@NonNull Context context) {
        // A new loader is built on each call, so each call is a separate request. A loaded ad goes
        // to the listener and is not stored here.
        AdLoader adLoader = new AdLoader.Builder(context, m_adUnitId)
                .forNativeAd(m_listener::onAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        m_listener.onAdFailedToLoad(loadAdError);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Keeps the loaded ad, releasing the one before it, and hands its paid events to the listener.
     */
    @MainThread
    public void setCurNativeAd(@NonNull NativeAd nativeAd) {
        // Releasing first means at most one ad is held at a time.
        destroyCurNativeAD();
        m_curNativeAd = nativeAd;
        nativeAd.setOnPaidEventListener(adValue -> m_listener.onPaidEvent(
                adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode()));
    }

    /**
     * Puts the current ad full-screen over the activity: its headline, its call to action and a
     * close button, which takes the view down and calls onAdClosed.
     */
    @MainThread
    public void show(@NonNull Activity activity) {
        NativeAdView adView = new NativeAdView(activity);
        adView.setContentDescription(m_name);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The background is green-tinted for a rewarded wrapper and blue-tinted otherwise.
        layout.setBackgroundColor(m_isRewarded ? Color.rgb(30, 60, 40) : Color.rgb(30, 40, 70));
        TextView headline = new TextView(activity);
        headline.setText(m_curNativeAd.getHeadline());
        headline.setTextColor(Color.WHITE);
        Button callToAction = new Button(activity);
        callToAction.setText(m_curNativeAd.getCallToAction());
        Button close = new Button(activity);
        close.setText(R.string.close_ad);
        // The view is removed before the close is reported, so the listener can start the next
        // load with no stale view left on screen.
        close.setOnClickListener(v -> {
            removeAdView();
            m_listener.onAdClosed();
        });
        layout.addView(headline);
        layout.addView(callToAction);
        layout.addView(close);
        adView.addView(layout);
        adView.setHeadlineView(headline);
        adView.setCallToActionView(callToAction);
        // Bound after the headline and call-to-action views are registered, so the ad is attached
        // to those views.
        adView.setNativeAd(m_curNativeAd);
        // Added on top of the activity's existing content and filling it.
        activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_adView = adView;
    }

    @MainThread
    private void removeAdView() {
        // Detaches only while the view is still attached. A second call, or a view that is already
        // gone, just clears the field.
        if (m_adView != null && m_adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_adView.getParent()).removeView(m_adView);
        }
        m_adView = null;
    }

    /**
     * Releases the current ad and keeps the wrapper and its listener for the next load.
     */
    @MainThread
    public void destroyCurNativeAD() {
        // A second call finds the field null and does nothing.
        if (m_curNativeAd != null) {
            m_curNativeAd.destroy();
            m_curNativeAd = null;
        }
    }

    /**
     * Also takes down a view still on screen, without reporting a close.
     */
    @MainThread
    public void destroy() {
        // The view comes off first, then the ad it showed is released.
        removeAdView();
        destroyCurNativeAD();
    }
}
