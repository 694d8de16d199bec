package com.facebook.share.model;

/**
 * Stand-in for the Facebook Android SDK's AppInviteContent, which no registry serves: what an app
 * invite shows, an app link (the preview image is not shown here).
 */
public final class AppInviteContent {

    private final String applinkUrl;

    private AppInviteContent(Builder builder) {
        applinkUrl = builder.applinkUrl;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public static class Builder {

        private String applinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        /**
         * The URL is dropped here; the SDK's builder keeps it for getPreviewImageUrl.
         */
        public Builder setPreviewImageUrl(String previewImageUrl) {
            // The stand-in dialog hands on only the app link.
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
