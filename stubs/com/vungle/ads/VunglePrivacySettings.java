// Stand-in for the Vungle SDK's privacy settings class: it keeps what it was told.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static Boolean gdprConsent;
    public static Boolean ccpaStatus;

    /**
     * Drops consentMessageVersion, which the SDK keeps with the consent.
     */
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
    }

    public static void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }
}
