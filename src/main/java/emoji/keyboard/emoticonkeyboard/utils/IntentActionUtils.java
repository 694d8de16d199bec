/*
 * Wraps one comparison so callers can test a broadcast's action. A null action gives false,
 * because equals is called on the constant.
 */
package emoji.keyboard.emoticonkeyboard.utils;

import android.content.Intent;

public final class IntentActionUtils {
    private IntentActionUtils() {
    }

    /** The broadcast sent when a user is first initialised on the device. */
    public static boolean isUserInitializeAction(String action) {
        return Intent.ACTION_USER_INITIALIZE.equals(action);
    }
}
