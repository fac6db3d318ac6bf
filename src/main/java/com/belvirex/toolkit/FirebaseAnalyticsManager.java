/*
 * A single shared instance that looks up FirebaseAnalytics from the Application recorded by
 * CurrentActivity on every call, so it works only after that Application's onCreate has run.
 */
package com.belvirex.toolkit;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Firebase Analytics on the application's context. Failures are swallowed.
 */
public class FirebaseAnalyticsManager {
    private static final FirebaseAnalyticsManager m_instance = new FirebaseAnalyticsManager();

    public static FirebaseAnalyticsManager getInstance() {
        return m_instance;
    }

    private FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(CurrentActivity.getApplication());
    }

    public void logEvent(String name) {
        // Logs the event with no parameters.
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle params) {
        try {
            getAnalytics().logEvent(name, params);
        } catch (Exception ignored) {
        }
    }

    /**
     * An event with one string parameter.
     */
    public void logEventSS(String name, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEvent(name, params);
    }

    /**
     * All four consent types are sent on every call, each granted when its flag is true and denied
     * otherwise. For example, with only analyticsStorage true, analytics storage is granted and
     * the other three are denied.
     */
    public void sendGDPRConsent(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
        try {
            Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
            consent.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            consent.put(ConsentType.AD_STORAGE, adStorage ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            consent.put(ConsentType.AD_USER_DATA, adUserData ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            consent.put(ConsentType.AD_PERSONALIZATION, adPersonalization ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            getAnalytics().setConsent(consent);
        } catch (Exception ignored) {
        }
    }
}
