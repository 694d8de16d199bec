package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google Play services' AppInviteInvitation (play-services-appinvite, which no
 * registry serves). The builder makes the intent of the invitation screen that Google Play
 * services shows.
 */
public final class AppInviteInvitation {

    private static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";

    private static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";

    private static final String EXTRA_DEEP_LINK_URL = "com.google.android.gms.appinvite.DEEP_LINK_URL";

    private static final int MAX_MESSAGE_LENGTH = 100;

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(CharSequence title) {
            intent = new Intent(ACTION_APP_INVITE);
            intent.setPackage(GOOGLE_PLAY_SERVICES_PACKAGE);
            // A null title is put in as is here; Play services' builder rejects it.
            intent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
                throw new IllegalArgumentException(
                        String.format("Message must be %d chars or less.", MAX_MESSAGE_LENGTH));
            }
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            if (deepLink != null) {
                intent.putExtra(EXTRA_DEEP_LINK_URL, deepLink);
            } else {
                intent.removeExtra(EXTRA_DEEP_LINK_URL);
            }
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
