// Stand-in for the Pangle mediation adapter's privacy calls: it keeps what it was told.
package com.google.ads.mediation.pangle;

/**
 * Calls only record their values here; unlike the real adapter, nothing is passed on to Pangle.
 */
public class PangleMediationAdapter {
    public static Integer gdprConsent;
    public static Integer doNotSell;

    public static void setGDPRConsent(int value) {
        gdprConsent = value;
    }

    public static void setDoNotSell(int value) {
        doNotSell = value;
    }
}
