package com.yahoo.mobile.client.share.search.settings;

import com.yahoo.mobile.client.share.search.util.SafeSearchEnum;

/**
 * Stand-in for the Yahoo Search SDK's SearchSDKSettings (the SDK is not served by any registry):
 * the settings the app starts the search SDK with.
 */
public final class SearchSDKSettings {

    private static SearchSDKSettings current;

    private final String applicationId;

    private final SafeSearchEnum safeSearch;

    private final boolean developerMode;

    private final boolean voiceSearchEnabled;

    private SearchSDKSettings(Builder builder) {
        applicationId = builder.applicationId;
        safeSearch = builder.safeSearch;
        developerMode = builder.developerMode;
        voiceSearchEnabled = builder.voiceSearchEnabled;
    }

    public static synchronized void initializeSearchSDKSettings(Builder builder) {
        current = new SearchSDKSettings(builder);
    }

    public static final class Builder {

        private final String applicationId;

        private SafeSearchEnum safeSearch = SafeSearchEnum.STRICT;

        private boolean developerMode;

        private boolean voiceSearchEnabled;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder setSafeSearch(SafeSearchEnum safeSearch) {
            this.safeSearch = safeSearch;
            return this;
        }

        public Builder setDeveloperMode(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public Builder setVoiceSearchEnabled(boolean voiceSearchEnabled) {
            this.voiceSearchEnabled = voiceSearchEnabled;
            return this;
        }
    }
}
