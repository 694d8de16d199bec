package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's AppEventsLogger, which no registry serves. App events
 * go to Facebook's servers, which this host does not have, so nothing is recorded.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
