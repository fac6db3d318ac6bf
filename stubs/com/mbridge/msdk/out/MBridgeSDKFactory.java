// Stand-in for the Mintegral SDK's factory: one MBridgeSDK for the process.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {
    private static final MBridgeSDK sSdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sSdk;
    }
}
