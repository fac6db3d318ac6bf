// Stand-in for the Mintegral SDK's privacy calls: it keeps what it was told.
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {
    public volatile Boolean doNotTrack;
    public volatile Integer consentStatus;

    public void setDoNotTrackStatus(boolean value) {
        doNotTrack = value;
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }
}
