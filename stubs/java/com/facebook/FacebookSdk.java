package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's FacebookSdk, which no registry serves. It keeps the
 * application context that the other stand-in parts use.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        // Null before sdkInitialize here; the SDK throws instead.
        return applicationContext;
    }
}
