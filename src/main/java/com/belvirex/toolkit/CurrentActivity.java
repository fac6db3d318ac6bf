/*
 * Lets code with no Context of its own, such as analytics, preferences and memory checks, reach
 * the Application; getApplication returns null before onCreate.
 */
package com.belvirex.toolkit;

import android.app.Application;

/**
 * The application class named in the manifest. It records the Application when the process
 * starts, before any activity is created.
 */
public class CurrentActivity extends Application {
    private static Application m_application = null;

    @Override
    public void onCreate() {
        super.onCreate();
        m_application = this;
    }

    public static Application getApplication() {
        return m_application;
    }
}
