package com.yahoo.mobile.client.share.search.settings;

import com.yahoo.mobile.client.share.search.interfaces.IBrowser;
import com.yahoo.mobile.client.share.search.interfaces.IImageProcessor;
import com.yahoo.mobile.client.share.search.interfaces.IImageViewer;
import com.yahoo.mobile.client.share.search.interfaces.ILocalPreviewer;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;

/**
 * Stand-in for the Yahoo Search SDK's run-time settings (the SDK is not served by any registry):
 * the plug-ins that the app hands the SDK (browser, image viewer, local previewer, network, image
 * processor), kept until the app replaces them.
 */
public final class SearchSettings {

    private static final Plugins plugins = new Plugins();

    private SearchSettings() {
    }

    public static Plugins getPlugins() {
        return plugins;
    }

    /**
     * Backgrounds are blurred when the app has handed in an image processor to blur them.
     */
    public static boolean isBlurEnabled() {
        return plugins.getImageProcessor() != null;
    }

    public static final class Plugins {

        private IBrowser browser;

        private IImageViewer imageViewer;

        private ILocalPreviewer localPreviewer;

        private INetworkAsync networkAsync;

        private IImageProcessor imageProcessor;

        public synchronized IBrowser getBrowser() {
            return browser;
        }

        public synchronized void setBrowser(IBrowser browser) {
            this.browser = browser;
        }

        public synchronized void setImageViewer(IImageViewer imageViewer) {
            this.imageViewer = imageViewer;
        }

        public synchronized void setLocalPreviewer(ILocalPreviewer localPreviewer) {
            this.localPreviewer = localPreviewer;
        }

        public synchronized void setNetworkAsync(INetworkAsync networkAsync) {
            this.networkAsync = networkAsync;
        }

        public synchronized IImageProcessor getImageProcessor() {
            return imageProcessor;
        }
    }
}
