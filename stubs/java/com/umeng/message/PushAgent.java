package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent, which no registry serves. There is no push server
 * on this host to register with; a push is delivered by starting the app's push service with the
 * message JSON (see UmengBaseIntentService).
 */
public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    /**
     * The class is ignored here; the SDK hands incoming pushes to it.
     */
    public void setPushIntentServiceClass(Class<?> serviceClass) {
    }

    public void onAppStart() {
    }
}
