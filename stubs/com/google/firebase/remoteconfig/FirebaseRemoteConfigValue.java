// Stand-in for a Firebase Remote Config value from the static source: empty, false.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    public int getSource() {
        return FirebaseRemoteConfig.VALUE_SOURCE_STATIC;
    }

    public boolean asBoolean() {
        return false;
    }

    public String asString() {
        return "";
    }
}
