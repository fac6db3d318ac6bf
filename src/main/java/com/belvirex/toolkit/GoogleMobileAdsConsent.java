/*
 * Wraps UMP's ConsentInformation. gatherConsent refreshes the consent information and shows the
 * form if needed, and the getters then read the result. Each step that needs the activity fetches
 * it again and gives up, or reports failure, when it is gone. showPrivacyOptionsForm lets the user
 * change choices later. After destroy, gatherConsent only reports failure.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;

/**
 * Gathers consent through the User Messaging Platform for one activity, which it holds weakly.
 */
public class GoogleMobileAdsConsent {
    /**
     * Each gatherConsent call ends in one of these two.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);

        void consentGatheringFailure();
    }

    private final WeakReference<AdsController> mController;
    private final WeakReference<Activity> mActivity;
    private final ConsentInformation mConsentInformation;
    /**
     * The consent status just before the consent form was shown, so a caller can tell whether
     * the form changed it.
     */
    private volatile int mLastConsentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    public GoogleMobileAdsConsent(@NonNull AdsController controller, @NonNull Activity activity) {
        mController = new WeakReference<>(controller);
        mActivity = new WeakReference<>(activity);
        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    /**
     * Asks for the consent information and, once it is up to date, shows the consent form where it
     * is required. The listener gets the form's error, null when there is none, or a failure when
     * the request itself fails.
     */
    public void gatherConsent(@NonNull OnConsentGatheringCompleteListener listener) {
        Activity activity = mActivity.get();
        if(activity == null) {
            listener.consentGatheringFailure();
            return;
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        mConsentInformation.requestConsentInfoUpdate(activity, params, () -> {
            // Read again because the activity may have gone while the update was being requested.
            Activity current = mActivity.get();
            if(current == null) {
                listener.consentGatheringFailure();
                return;
            }
            // Recorded before the form can change the status.
            mLastConsentStatus = mConsentInformation.getConsentStatus();
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(current, listener::consentGatheringComplete);
        }, formError -> listener.consentGatheringFailure());
    }

    public boolean canRequestAds() {
        return mConsentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public int getConsentStatus() {
        return mConsentInformation.getConsentStatus();
    }

    public int getLastConsentStatus() {
        return mLastConsentStatus;
    }

    /**
     * Whether the user consented to purpose 1 (store and access information on the device).
     */
    public boolean getIsUserPurposeConsents() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CurrentActivity.getApplication());
            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            // Each character of this string is one purpose, '1' meaning consent, starting with
            // purpose 1. "1011" gives true and "0111" gives false, and a missing key is read as
            // empty and gives false.
            return !purposeConsents.isEmpty() && purposeConsents.charAt(0) == '1';
        }catch (Exception ignored) {}
        return false;
    }

    /**
     * Once the form is dismissed, the controller sends the choices again.
     */
    public void showPrivacyOptionsForm() {
        Activity activity = mActivity.get();
        if(activity == null) {
            return;
        }
        // The callback refreshes the controller whatever the form error, and is skipped if the
        // controller is gone.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            AdsController controller = mController.get();
            if(controller != null) {
                controller.updateGDPRResult();
            }
        });
    }

    public void destroy() {
        // Only the activity is cleared. mConsentInformation stays, so canRequestAds and the status
        // getters still answer.
        mActivity.clear();
    }
}
