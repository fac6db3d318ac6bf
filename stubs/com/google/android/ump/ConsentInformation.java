// Stand-in for the User Messaging Platform's consent information. Consent is required where the device
// locale's country is in the EEA, the UK or Switzerland; it counts as obtained once the consent string
// IABTCF_PurposeConsents is in the default shared preferences. A request fails while the device is offline.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.StubNetwork;

import java.util.Set;

public class ConsentInformation {
    private static final Set<String> CONSENT_COUNTRIES = Set.of("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "IS", "LI", "NO", "GB", "CH");
    private final Context mContext;

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED, REQUIRED, UNKNOWN
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation(Context context) {
        mContext = context.getApplicationContext();
    }

    boolean isRequired() {
        return CONSENT_COUNTRIES.contains(mContext.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    /**
     * Ignores activity and params, which the SDK uses for debug geography and under-age tagging.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StubNetwork.isOnline(mContext)) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network connection"));
            }
        });
    }

    /**
     * Never gives UNKNOWN, whereas in the SDK the status is UNKNOWN on first run until an update
     * succeeds.
     */
    public int getConsentStatus() {
        if (!isRequired()) {
            return ConsentStatus.NOT_REQUIRED;
        }
        boolean obtained = PreferenceManager.getDefaultSharedPreferences(mContext).contains("IABTCF_PurposeConsents");
        return obtained ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        return getConsentStatus() != ConsentStatus.REQUIRED;
    }

    /**
     * Likewise never UNKNOWN, unlike the SDK before an update.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return isRequired() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
