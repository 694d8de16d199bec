package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent, which no registry serves. The update
 * check asks the Umeng update server, which this host does not have, so no update is ever found.
 */
public class UmengUpdateAgent {

    public static void forceUpdate(Context context) {
    }
}
