package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for the Umeng online-config SDK's OnlineConfigAgent, which no registry serves. The
 * refresh asks the Umeng config server, which this host does not have, so no value changes.
 */
public class OnlineConfigAgent {

    private static OnlineConfigAgent instance;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public void updateOnlineConfig(Context context) {
    }
}
