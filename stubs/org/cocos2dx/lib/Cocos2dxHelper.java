// Stand-in for the cocos2d-x engine's helper: the engine's stored values live in the shared preferences
// "Cocos2dxPrefsFile".
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return sContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
