// Stand-in for the User Messaging Platform: where consent is required the consent form shows and the user
// makes the choices in purposeConsents (all purposes unless a test sets it), written to IABTCF_PurposeConsents;
// the privacy options form shows, then is dismissed.
// Each form reports its dismissal on the main thread after a post, and logs under "UMP" that it showed.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

public class UserMessagingPlatform {
    public static String purposeConsents = "11111111111";

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                Log.i("UMP", "consent form shown");
                // Writes only this key, whereas the SDK's form stores the full IAB TCF set, such
                // as IABTCF_TCString.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("IABTCF_PurposeConsents", purposeConsents).commit();
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Changes no stored choice, unlike the SDK's form.
            Log.i("UMP", "privacy options form shown");
            listener.onConsentFormDismissed(null);
        });
    }
}
