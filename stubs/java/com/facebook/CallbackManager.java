package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook Android SDK's CallbackManager, which no registry serves: it takes the
 * activity results of Facebook screens. No Facebook screen runs on this host, so no result is
 * ever one of its own and each is left to the caller.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager passes results to registered callbacks.
                    return false;
                }
            };
        }
    }
}
