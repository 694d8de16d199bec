package com.miriria.umeng;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.android.inputmethod.latin.InputFeatureSupport;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.utils.PromotionLoader;
import com.android.inputmethod.latin.kkuirearch.utils.glide.StickerStreamModule;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.miriria.billing.BillingUtils;
import com.miriria.promotion.utils.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings;
import com.yahoo.mobile.client.share.search.settings.SearchSettings;
import com.yahoo.mobile.client.share.search.util.SafeSearchEnum;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.BrowserImpl;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.ImageViewerImpl;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.LocalPreviewerImpl;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.NetworkAsyncImpl;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.task.StartupTask;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;
import emoji.keyboard.searchbox.SearchBoxManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application class that sets up analytics, image, search, sound and promotion state once per
 * process in onCreate.
 */
public class GoogleAnalyticsApp extends MultiDexApplication {

    public static int sessionCount = 0;

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerId {
        APP_TRACKER,
        TRENDING_WORDS_TRACKER,
    }

    /**
     * Filled only inside the synchronized getTracker.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Flags reset to false on first launch by clearSuggestionFlags.
     */
    private String prefKeys[] = {
            "pref_suggestion_bar_sticker_clicked",
            "PREF_TOPMENU_SEARCH_CLICKED_ONCE",
    };

    /**
     * Gets the {@link Tracker} for the given id, creating it only once.
     *
     * @return the tracker.
     */
    public final synchronized Tracker getTracker(TrackerId trackerId) {
        // Each id gets one tracker, created on first request and cached. The lock makes concurrent
        // callers share the same instance. Every id other than APP_TRACKER uses the second
        // property id.
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerId.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-2");
            } else {
                t = analytics.newTracker("UA-XXXXXXXX-6");
            }
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private static Context appContext;
    private SearchBoxManager searchManager;
    private DiskCache diskCache;


    @Override
    public void onCreate() {
        super.onCreate();
        // Static, so getAppContext returns null until this runs.
        appContext = getApplicationContext();

        // Set up before isFirstLaunch and runStartupChecks, which later in this method go through
        // the same class.
        EventTracker.init(appContext);

        // Initialize the Fresco before used
        Fresco.initialize(appContext);

        // Initialize ImageLoader
        ImageLoaderHelper.init(this);

        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        ThemeUtils.initialize();

        // Shared state of the promotion loader
        PromotionLoader.context = appContext;
        // Promotion loader state starts empty on every process start.
        PromotionLoader.promotionItems = new ArrayList<>();
        PromotionLoader.savedItems = new ArrayList<>();
        PromotionLoader.httpClient = new AsyncHttpClient();

        // Only ever sets the flag to true; nothing here clears it when the user is not ad-free.
        if(BillingUtils.isAdFree(appContext)) {
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putBoolean("is_ads_remove", true)
                    .apply();
        }

        // Initialize the yahoo search SDK
        SearchSDKSettings.initializeSearchSDKSettings(new SearchSDKSettings.Builder("YOUR_YAHOO_SEARCH_APP_ID")
                .setSafeSearch(SafeSearchEnum.STRICT).setDeveloperMode(false).setVoiceSearchEnabled(true));
        // The SDK's browser, image viewer, local previewer and network are the app's plug-ins.
        SearchSettings.Plugins plugins = SearchSettings.getPlugins();
        plugins.setBrowser(new BrowserImpl());
        plugins.setImageViewer(new ImageViewerImpl());
        plugins.setLocalPreviewer(new LocalPreviewerImpl());
        plugins.setNetworkAsync(new NetworkAsyncImpl(this));

        // Load maps from prefs
        MediaUtils.loadMapsFromPrefs(this);

        // Set up the disk cache
        File cacheDir = new File(SettingsHelper.cacheDirPath);
        // The result is ignored; mkdirs also returns false when the directory already exists.
        cacheDir.mkdirs();
        // The size is 100 * 1024 * 1024 = 104,857,600 bytes. The result is kept in diskCache so
        // the callback below returns the same instance on every call.
        diskCache = DiskLruCacheWrapper.get(cacheDir, 100 * 1024 * 1024);
        // Glide is set up once a process; its own rule is to ask isSetup() before setup().
        if (!Glide.isSetup()) {
            Glide.setup(new GlideBuilder(this).setDiskCache(new DiskCache.Factory() {

                @Override
                public DiskCache build() {
                    return diskCache;
                }
            }));
            // A Glide set up here reads no module from the manifest, so the sticker module is
            // registered by hand.
            new StickerStreamModule().registerComponents(appContext, Glide.get(appContext));
        }

        // Initialize the sound manager
        SoundManager.init(appContext);
        InputFeatureSupport.init(appContext);

        MobclickAgent.openActivityDurationTrack(false);
        if (EventTracker.isFirstLaunch(appContext)){
            // Runs only on first launch, so later launches keep the stored click flags.
            clearSuggestionFlags();
        }

        // Runs on its own thread so onCreate does not wait for it. It has no ordering with
        // runStartupChecks below.
        new Thread(new StartupTask(appContext)).start();

        EventTracker.runStartupChecks(appContext);

    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onTerminate() {
        // Uses the same lock as getSearchManager, so teardown cannot interleave with lazy
        // creation. Each provider is closed and its reference dropped.
        synchronized (this) {
            if (searchManager != null) {
                SearchBoxManager manager = searchManager;
                SearchBoxManager.releaseShared();
                if (manager.callback != null) {
                    manager.callback = null;
                }
                if (manager.historyProvider != null) {
                    manager.historyProvider.close();
                    manager.historyProvider = null;
                }
                if (manager.suggestionProvider != null) {
                    manager.suggestionProvider.close();
                    manager.suggestionProvider = null;
                }
                if (manager.taskRunner != null) {
                    manager.taskRunner.stop();
                    manager.taskRunner = null;
                }
            }
        }
        // This method is for use in emulated process environments. It will never be called on a produciton Android device,
        // where processes are removed by simply killing them; no user code (including this callback)
        // is executed when doing so.
        super.onTerminate();
    }

    /**
     * Created lazily on first call and then reused.
     */
    public final synchronized SearchBoxManager getSearchManager() {
        if (searchManager == null) {
            searchManager = new SearchBoxManager(this);
        }
        return searchManager;
    }

    /**
     * Resets the sticker and top menu search click flags.
     */
    private void clearSuggestionFlags() {
        // Each key is written false with its own apply.
        for (int i = 0; i < prefKeys.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(prefKeys[i], false).apply();
        }
    }


}
