/*
 * Robolectric tests of how consent from the User Messaging Platform reaches the mediation
 * networks, analytics and the SDK start. With a German locale a consent form is shown, and the
 * grant or denial is passed to each network and logged as a GDPR event and a consent-mode event.
 * Outside the EEA no form is shown and each network is told not to sell data. A consent request
 * that fails offline still lets the SDK initialise.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import org.cocos2dx.cpp.Game;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class ConsentTest extends Game {

    /**
     * These values sit in static fields that outlive a test, so each test starts with no recorded
     * choices and with purposeConsents at all ones, while aDenialIsReportedAsDenied sets all
     * zeros.
     */
    @Before
    public void forgetChoices() {
        IronSource.consent = null;
        IronSource.metaData.clear();
        MetaData.committed.clear();
        PangleMediationAdapter.gdprConsent = null;
        PangleMediationAdapter.doNotSell = null;
        VunglePrivacySettings.gdprConsent = null;
        VunglePrivacySettings.ccpaStatus = null;
        AppLovinPrivacySettings.doNotSell = null;
        MBridgeSDKFactory.getMBridgeSDK().consentStatus = null;
        UserMessagingPlatform.purposeConsents = "11111111111";
    }

    /**
     * Counts analytics events whose logged text starts with the prefix, so "GDPR_" counts both
     * granted and denied.
     */
    private static long count(String event) {
        return events().stream().filter(e -> e.startsWith(event)).count();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void eeaConsentReachesTheNetworksAndThePrivacyFormSendsItAgain() {
        int initialized = MobileAds.initializeCount;
        start();
        waitUntil("GDPR event", () -> count("GDPR_GRANTED") == 1);
        assertTrue(log("UMP").contains("consent form shown"));
        assertEquals(Boolean.TRUE, IronSource.consent);
        assertEquals(Boolean.TRUE, MetaData.committed.get("gdpr.consent"));
        assertEquals(Integer.valueOf(1), PangleMediationAdapter.gdprConsent);
        assertEquals(Boolean.TRUE, VunglePrivacySettings.gdprConsent);
        assertEquals(Integer.valueOf(1), MBridgeSDKFactory.getMBridgeSDK().consentStatus);
        assertTrue(events().contains("consent {ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}"));
        // In the EEA case the do-not-sell flag stays unset; only the non-EEA path sets it.
        assertNull(AppLovinPrivacySettings.doNotSell);
        waitUntil("SDK initialised", () -> controller().isSdkInitializeCompleted());
        // Exactly one initialisation for this launch, even though the consent flow runs first.
        assertEquals(initialized + 1, MobileAds.initializeCount);

        // Consent was collected, so a privacy-options entry point is required, and reopening the
        // form sends the choices again as a second GDPR event.
        assertTrue(controller().isPrivacyOptionsRequired());
        controller().showPrivacyOptionsForm();
        waitUntil("choices sent again", () -> count("GDPR_GRANTED") == 2);
        assertTrue(log("UMP").contains("privacy options form shown"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDenialIsReportedAsDenied() {
        UserMessagingPlatform.purposeConsents = "00000000000";
        start();
        waitUntil("GDPR event", () -> count("GDPR_") == 1);
        assertEquals(1, count("GDPR_DENIED"));
        assertTrue(events().contains("consent {ANALYTICS_STORAGE=DENIED, AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}"));
        assertEquals(Boolean.FALSE, IronSource.consent);
    }

    @Test
    public void outsideTheEeaTheNetworksAreToldNotToSell() {
        start();
        waitUntil("SDK initialised", () -> controller().isSdkInitializeCompleted());
        waitUntil("do not sell", () -> VunglePrivacySettings.ccpaStatus != null);
        assertFalse(controller().isPrivacyOptionsRequired());
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.doNotSell);
        assertEquals("true", IronSource.metaData.get("do_not_sell"));
        // MetaData commits privacy.consent false here, while the EEA case commits gdpr.consent
        // true.
        assertEquals(Boolean.FALSE, MetaData.committed.get("privacy.consent"));
        assertEquals(Integer.valueOf(1), PangleMediationAdapter.doNotSell);
        assertEquals(Boolean.FALSE, VunglePrivacySettings.ccpaStatus);
        assertNull(IronSource.consent);
        assertEquals(0, count("GDPR_"));
        assertFalse(log("UMP").contains("consent form shown"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aFailedConsentRequestStillInitialisesTheSdk() {
        // Offline the consent request fails, so no network gets a consent value and no GDPR event
        // is logged, but initialisation must still complete.
        setOnline(false);
        start();
        waitUntil("SDK initialised", () -> controller().isSdkInitializeCompleted());
        assertNull(IronSource.consent);
        assertEquals(0, count("GDPR_"));
    }
}
