/*
 * Runs the input method service. onCreate loads the clip history, registers the clipboard listener
 * and broadcast receivers, and starts the remote config fetch. onCreateInputView inflates the
 * panels and makes this service their listener. Codes then reach onCodeInput, which switches
 * panels for its own codes and passes the rest to performCode to edit text through the current
 * InputConnection. The clip history lives in the static mClipArray, is mirrored to a JSON file,
 * and is rewritten on every new clip. selectionMode is shared by the cursor codes and
 * onUpdateSelection, which clears it.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.PopupWindow;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.ClipBoardView;
import com.android.inputmethod.keyboard.EditPanelView;
import com.android.inputmethod.keyboard.EmojiContainerView;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.TopMenuPopupViewPager;
import com.android.inputmethod.latin.kkuirearch.views.TopSuggestionSettingView;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.kkuirearch.fragments.ArtSettingsFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment;
import com.android.inputmethod.latin.kkuirearch.utils.PreferenceHelper;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.PromotionHashInfo;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeDrawables;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The input method: its input view is a top strip above the emoji container, the clipboard panel and
 * the edit panel, and it types what they send.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    public static final String TAG = LatinIME.class.getSimpleName();
    /**
     * artChangedReceiver handles this action by refreshing the emoji container's art view.
     */
    public static final String ACTION_ART_PACKAGE_CHANGED = "emoji.keyboard.emoticonkeyboard.KAKA_ART_PACKAGE_CHANGED_INTENT";
    public static final String ACTION_REFRESH_ONLINE_ART = "emoji.keyboard.emoticonkeyboard.ACTION_REFRESH_ONLINE_ART";
    static final String ONLINE_ART_URL = "http://" + ArtSettingsFragment.DOMAIN + "/online_art/art.php";
    private static final String CLIP_FILE_NAME = "clip_history.json";
    /**
     * addClip trims the history to this many entries, dropping the oldest.
     */
    private static final int MAX_CLIPS = 50;

    /** The clip history, newest first. */
    public static ArrayList<ClipItem> mClipArray = new ArrayList<ClipItem>();
    /**
     * Set in onCreate; until then saveClipArrayToFile writes nothing, and loadClipArrayFromFile
     * needs it to find the file.
     */
    private static Context appContext;

    /**
     * onCodeInput uses it to move calls that arrive on other threads onto the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final UIHandler mHandler = new UIHandler();
    private RemoteConfigLoader remoteConfigLoader;
    private PopupWindow topMenuPopup;
    /**
     * Only setSubTip writes it in this class; -1 means no tip.
     */
    private int subTip = -1;
    private EmojiContainerView emojiContainerView;
    private ClipBoardView clipBoardView;
    private EditPanelView editPanelView;
    private ClipboardListener clipboardListener;
    private RichInputConnection richInputConnection;
    private ClipboardManager clipboardManager;
    /**
     * While true, arrow keys are sent with Shift held and cursor moves keep selectionAnchor fixed;
     * code -22 and onUpdateSelection clear it.
     */
    private boolean selectionMode;
    /** The fixed end of the selection while select mode extends it. */
    private int selectionAnchor;

    /**
     * One history entry; Gson writes its public fields to the history file and reads them back.
     */
    public static class ClipItem {
        public String text;
        public boolean locked;

        public ClipItem(String text) {
            this.text = text;
        }
    }

    /**
     * The clip panel implements this; addClip calls it after the history changes.
     */
    public interface ClipboardListener {
        void updateClipViews();
    }

    /** Shows what the suggestion callbacks deliver; message 6 carries the words of a finished update. */
    static final class UIHandler extends Handler {
        /**
         * The last words shown, from whichever callback delivered them; the finished flag is not
         * kept.
         */
        SuggestedWords shownWords;

        UIHandler() {
            super(Looper.getMainLooper());
        }

        void showSuggestions(SuggestedWords suggestedWords, boolean isFinished) {
            shownWords = suggestedWords;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what == 6) {
                showSuggestions((SuggestedWords) msg.obj, true);
            }
        }
    }

    /** One suggestion update at a time; the callbacks end it when their words arrive. */
    static final class SuggestionUpdater {
        final LatinIME latinIme;
        /**
         * Cleared only through finishUpdate, which FinishingSuggestionsCallback calls.
         */
        boolean updating;

        SuggestionUpdater(LatinIME latinIme) {
            this.latinIme = latinIme;
        }

        static void finishUpdate(SuggestionUpdater updater) {
            updater.updating = false;
        }
    }

    /**
     * Asks the config server for the hashes of the remote lists, then fetches each list whose hash
     * differs from the one its cached copy came with.
     */
    static final class RemoteConfigLoader {
        /**
         * All config endpoints share this base, so changing it moves them together.
         */
        static final String CONFIG_URL = "http://api.example:7080/config/";
        static final String HASH_URL = CONFIG_URL + "hash_info.php";
        static final String EMOJI_TAB_APPS_URL = CONFIG_URL + "emoji_recent_apps.php";
        static final String SHUFFLE_ICON_URL = CONFIG_URL + "shuffle_icon.php";
        static final String PROMOTION_URL = CONFIG_URL + "native_app_promotion.php";
        static final String STICKER_URL = "http://api.example:7080/sticker/sticker.php";

        /**
         * Weak, so a pending HTTP reply does not by itself keep a destroyed service reachable.
         */
        final WeakReference<LatinIME> imeReference;
        /**
         * One client serves the hash query and every follow-up fetch.
         */
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        final SharedPreferences preferences;

        RemoteConfigLoader(LatinIME ime) {
            imeReference = new WeakReference<LatinIME>(ime);
            preferences = PreferenceManager.getDefaultSharedPreferences(ime);
        }

        void load() {
            // The only entry point; every other step runs from the hash reply's callback.
            httpClient.get(HASH_URL, new HashInfoResponseHandler(this, preferences));
        }

        /**
         * Records the served hash under its own key; fetchIfNew does not read it when deciding
         * whether to fetch.
         */
        static void saveEmojiTabHash(SharedPreferences prefs, PromotionHashInfo info) {
            prefs.edit().putString("emoji_recent_prom_hash_code", info.getEmoji_recent_prom_hash_code()).apply();
        }

        static void saveShuffleIconHash(SharedPreferences prefs, PromotionHashInfo info) {
            prefs.edit().putString("shuffle_icon_hash_code", info.getShuffle_icon_hash_code()).apply();
        }

        static void saveStickerHash(SharedPreferences prefs, PromotionHashInfo info) {
            prefs.edit().putString("sticker_hash_code", info.getSticker_hash_code()).apply();
        }

        static void saveThemeHash(SharedPreferences prefs, PromotionHashInfo info) {
            prefs.edit().putString("online_themes_featured_hash_code", info.getOnline_themes_featured_hash_code())
                    .putString("online_themes_popular_hash_code", info.getOnline_themes_popular_hash_code()).apply();
        }

        /**
         * Fetches the list cached under cacheKey into handler when hash is not the one the list was
         * stored with, or nothing is stored. The list's hash is recorded once a reply has been
         * stored, so a failed fetch is made again at the next start. True when the hash is new.
         */
        static boolean fetchIfNew(RemoteConfigLoader loader, String url, final String cacheKey, final String hash,
                final AsyncHttpResponseHandler handler) {
            final SharedPreferences prefs = loader.preferences;
            // TextUtils.equals treats two nulls as equal, so a null hash with none recorded counts
            // as unchanged; hash "b" against a recorded "a" counts as new.
            boolean isNew = !TextUtils.equals(hash, prefs.getString(cacheKey + "_hash", null));
            // An empty cache fetches even when the hash matches, for example after an earlier
            // reply that stored nothing.
            if (isNew || TextUtils.isEmpty(prefs.getString(cacheKey, ""))) {
                loader.httpClient.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The wrapped handler runs first, so its apply() has already put the list
                        // in memory when the check below reads it.
                        handler.onSuccess(statusCode, headers, responseBody);
                        // The check looks at the cache, not at this reply: an empty reply over an
                        // older stored list still records the new hash.
                        if (!TextUtils.isEmpty(prefs.getString(cacheKey, ""))) {
                            prefs.edit().putString(cacheKey + "_hash", hash).apply();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        handler.onFailure(statusCode, headers, responseBody, error);
                    }
                });
            }
            // isNew reflects only the hash comparison, not whether the fetch ran or succeeded;
            // callers set their "new" marks from it at once.
            return isNew;
        }

        static void checkEmojiTabApps(RemoteConfigLoader loader, SharedPreferences prefs, PromotionHashInfo info) {
            fetchIfNew(loader, EMOJI_TAB_APPS_URL, "pref_emoji_recent_tab_app_list", info.getEmoji_recent_prom_hash_code(),
                    new EmojiTabAppsResponseHandler(loader, prefs));
        }

        static void checkShuffleIconInfo(RemoteConfigLoader loader, SharedPreferences prefs, PromotionHashInfo info) {
            fetchIfNew(loader, SHUFFLE_ICON_URL, "pref_top_bar_shuffle_icon_info", info.getShuffle_icon_hash_code(),
                    new ShuffleIconResponseHandler(loader, prefs));
        }

        static void checkPromotionInfo(RemoteConfigLoader loader, PromotionHashInfo info) {
            fetchIfNew(loader, PROMOTION_URL, "pref_app_promotion_info", info.getNative_app_promotion_hash_code(),
                    new PromotionInfoResponseHandler(loader));
        }

        /** A new sticker list lights the sticker panel's "new" mark. */
        static void checkStickerInfo(RemoteConfigLoader loader, SharedPreferences prefs, PromotionHashInfo info) {
            // The mark is set when the request starts, before any reply, and stays set even if the
            // fetch fails.
            if (fetchIfNew(loader, STICKER_URL, "pref_online_sticker_info_cache", info.getSticker_hash_code(),
                    new StickerInfoResponseHandler(loader, prefs))) {
                prefs.edit().putBoolean("pref_online_sticker_updated", true).apply();
            }
        }

        /** A new featured or popular list lights the top strip's theme dot. */
        static void checkThemeInfo(RemoteConfigLoader loader, SharedPreferences prefs, PromotionHashInfo info) {
            // Both lists are checked on every call, and the dot lights if either hash is new.
            boolean featured = fetchIfNew(loader, ThemeManagerFragment.FEATURED_URL, "pref_online_theme_info_cache",
                    info.getOnline_themes_featured_hash_code(), new ThemeListHandler(prefs, "pref_online_theme_info_cache"));
            if (fetchIfNew(loader, ThemeManagerFragment.POPULAR_URL, "pref_online_theme_top_info_cache",
                    info.getOnline_themes_popular_hash_code(), new ThemeListHandler(prefs, "pref_online_theme_top_info_cache")) | featured) {
                prefs.edit().putBoolean("pref_online_theme_update", true).apply();
            }
        }

        /** New trending keywords light the top strip's search dot; the search box fetches them itself. */
        static void checkTrendKeywords(SharedPreferences prefs, PromotionHashInfo info) {
            // No list is cached for keywords, so the hash is recorded right away along with the
            // dot.
            String hash = info.getTrend_keywords_hash_code();
            if (!TextUtils.equals(hash, prefs.getString("pref_trend_keywords_hash", null))) {
                prefs.edit().putString("pref_trend_keywords_hash", hash).putBoolean("pref_search_trending_update", true).apply();
            }
        }

        /** Caches a theme list under the key the theme pages read, as the sticker handler does. */
        static final class ThemeListHandler extends AsyncHttpResponseHandler {
            final SharedPreferences preferences;
            final String cacheKey;

            ThemeListHandler(SharedPreferences preferences, String cacheKey) {
                this.preferences = preferences;
                this.cacheKey = cacheKey;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? null : new String(responseBody);
                if (!TextUtils.isEmpty(response)) {
                    preferences.edit().putString(cacheKey, response).apply();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "query theme info failure");
            }
        }
    }

    /**
     * Any copy, including this service's own copySelection, reaches the history through this
     * listener.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    addClip(clipboardManager.getPrimaryClip());
                }
            };

    private final BroadcastReceiver artChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_REFRESH_ONLINE_ART starts a network fetch; the other action in the filter
            // only refreshes the art view.
            if (ACTION_REFRESH_ONLINE_ART.equals(intent.getAction())) {
                refreshOnlineArt();
            } else if (emojiContainerView != null) {
                // Before onCreateInputView the panel does not exist, and the broadcast is ignored.
                emojiContainerView.artView.refresh();
            }
        }
    };

    /**
     * Fetches the online art packs into the cache the art panel and the art page share, marks a
     * changed list as new, and shows the panel's online list again.
     */
    private void refreshOnlineArt() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        new AsyncHttpClient().get(ONLINE_ART_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? null : new String(responseBody);
                // Only a non-empty reply that differs from the cache sets the updated flag, so an
                // unchanged list is not marked new again.
                if (!TextUtils.isEmpty(response) && !response.equals(prefs.getString("pref_online_art_info_cache", ""))) {
                    prefs.edit().putString("pref_online_art_info_cache", response)
                            .putBoolean("pref_online_art_package_updated", true).apply();
                }
                // The online list is shown again on success and on failure alike.
                showOnlineArt();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showOnlineArt();
            }
        });
    }

    private void showOnlineArt() {
        if (emojiContainerView != null) {
            // Taps the art panel's add button to reopen its online list; nothing happens before
            // the input view exists.
            emojiContainerView.artView.findViewById(R.id.add_btn).performClick();
        }
    }

    /** A sticker pack installed, removed or reordered: the sticker tabs are read again. */
    private final BroadcastReceiver stickerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the adapter notification, the pager would keep showing the old tabs.
            if (emojiContainerView != null) {
                emojiContainerView.stickerView.loadTabs();
                emojiContainerView.stickerView.pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before loadClipArrayFromFile below, which finds the files directory through
        // it.
        appContext = getApplicationContext();
        KeyboardDimens.init(this);
        InputFeatureSupport.init(this);
        richInputConnection = new RichInputConnection(this);
        // Loading before the clipboard listener is added keeps a clip copied during startup from
        // being wiped when the file replaces the list.
        loadClipArrayFromFile();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        IntentFilter artFilter = new IntentFilter(ACTION_ART_PACKAGE_CHANGED);
        artFilter.addAction(ACTION_REFRESH_ONLINE_ART);
        registerReceiver(artChangedReceiver, artFilter, Context.RECEIVER_EXPORTED);
        registerReceiver(stickerChangedReceiver, new IntentFilter("action_sticker_changed"), Context.RECEIVER_NOT_EXPORTED);
        PreferenceHelper.latinIme = this;
        remoteConfigLoader = new RemoteConfigLoader(this);
        // Starts the async hash query; its reply arrives later through HashInfoResponseHandler.
        remoteConfigLoader.load();
    }

    @Override
    public void onDestroy() {
        // Removes everything onCreate added; unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        unregisterReceiver(artChangedReceiver);
        unregisterReceiver(stickerChangedReceiver);
        // Cleared only if it still points here, so a newer instance's reference is left alone.
        if (PreferenceHelper.latinIme == this) {
            PreferenceHelper.latinIme = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Panels inflate with KeyboardTheme applied over the service context.
        Context themed = new ContextThemeWrapper(this, R.style.KeyboardTheme);
        View inputView = LayoutInflater.from(themed).inflate(R.layout.input_view, null);
        // The wallpaper chosen in Create theme, else the applied theme's keyboard_background, shows
        // behind the top strip and the panels.
        Drawable background = ThemeDrawables.getThemedBackground(this);
        if (background != null) {
            inputView.setBackground(background);
        }
        emojiContainerView = (EmojiContainerView) inputView.findViewById(R.id.emoji_container_view);
        clipBoardView = (ClipBoardView) inputView.findViewById(R.id.clip_board_view);
        editPanelView = (EditPanelView) inputView.findViewById(R.id.edit_panel_view);
        emojiContainerView.setKeyboardActionListener(this);
        clipBoardView.setKeyboardActionListener(this);
        clipBoardView.setInputMethodService(this);
        // addClip notifies the clip panel through this field.
        clipboardListener = clipBoardView;
        editPanelView.setKeyboardActionListener(this);
        ((TopSuggestionSettingView) inputView.findViewById(R.id.top_suggestion_setting_view)).setKeyboardActionListener(this);
        final View topStrip = inputView.findViewById(R.id.top_strip);
        final View panelFrame = inputView.findViewById(R.id.panel_frame);
        inputView.findViewById(R.id.top_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the menu button closes the popup.
                if (topMenuPopup != null && topMenuPopup.isShowing()) {
                    toDismissTopMenuPopup();
                } else {
                    showTopMenuPopup(topStrip, panelFrame);
                }
            }
        });
        return inputView;
    }

    /** The top menu covers the panels, below the top strip. */
    private void showTopMenuPopup(View topStrip, View panelFrame) {
        // Inflates a new menu view on every open.
        TopMenuPopupViewPager menu = (TopMenuPopupViewPager) LayoutInflater.from(topStrip.getContext())
                .inflate(R.layout.top_menu_popup_view_pager, null);
        menu.setKeyboardActionListener(this);
        topMenuPopup = menu.popupWindow;
        topMenuPopup.setContentView(menu);
        // Sized to panelFrame and dropped below topStrip, so it covers the panels; getWidth and
        // getHeight return 0 if the frame has not been laid out yet.
        topMenuPopup.setWidth(panelFrame.getWidth());
        topMenuPopup.setHeight(panelFrame.getHeight());
        topMenuPopup.showAsDropDown(topStrip);
    }

    /** The key feedback settings, read again each time input starts. */
    private void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SettingsValues values = new SettingsValues();
        values.soundOn = SettingsHelper.isKeypressSoundEnabled(prefs, getResources());
        values.vibrateOn = SettingsHelper.readVibrationEnabled(prefs, getResources());
        values.keypressSoundVolume = SettingsHelper.readKeypressSoundVolume(prefs, getResources());
        values.keypressVibrationDuration = SettingsHelper.readKeypressVibrationDuration(prefs, getResources());
        // Replaced as a whole; onPressKey gives no feedback while settings is still null, that is,
        // before the first onStartInputView.
        SoundManager.getInstance().settings = values;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        loadSettings();
        // A restart in the same editor keeps whichever panel was showing; a new input always opens
        // on the emoji container.
        if (!restarting) {
            showPanel(emojiContainerView);
        }
    }

    /** The package of the editor's app, or null while no editor is bound. */
    public String getCurrentPackage() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        return editorInfo == null ? null : editorInfo.packageName;
    }

    /** The keyboard tip that the tips screen shows while it is open, -1 for none. */
    public void setSubTip(int subTip) {
        this.subTip = subTip;
    }

    public void toDismissTopMenuPopup() {
        if (topMenuPopup != null && topMenuPopup.isShowing()) {
            topMenuPopup.dismiss();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Dismissed first so the popup does not stay up over a hidden input view.
        toDismissTopMenuPopup();
        super.onFinishInputView(finishingInput);
    }

    public RichInputConnection getRichInputConnection() {
        return richInputConnection;
    }

    private void showPanel(View panel) {
        // Before onCreateInputView all panel fields are null, so nothing is switched.
        if (emojiContainerView == null) {
            return;
        }
        emojiContainerView.setVisibility(panel == emojiContainerView ? View.VISIBLE : View.GONE);
        clipBoardView.setVisibility(panel == clipBoardView ? View.VISIBLE : View.GONE);
        editPanelView.setVisibility(panel == editPanelView ? View.VISIBLE : View.GONE);
        if (panel == clipBoardView) {
            // The panel being shown is refreshed, since the history may have changed while it was
            // hidden.
            clipBoardView.updateClipViews();
        } else if (panel == editPanelView) {
            editPanelView.refreshCopiedText();
        }
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        SoundManager soundManager = SoundManager.getInstance();
        // Repeats (repeatCount > 0) get no click or vibration.
        if (repeatCount == 0 && soundManager.settings != null) {
            if (soundManager.shouldPlaySound()) {
                soundManager.playKeyClick(primaryCode);
            }
            soundManager.playHapticFeedback(emojiContainerView);
        }
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
    }

    @Override
    public void onCodeInput(final int primaryCode, final int x, final int y) {
        // Repeated keys arrive from the panels' repeat threads.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same arguments are replayed on the main thread, where the InputConnection work
            // below runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCodeInput(primaryCode, x, y);
                }
            });
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            // From another panel these return to the emoji container; from the emoji container
            // they switch to the previous input method.
            case -3:
            case -29:
                if (emojiContainerView != null && emojiContainerView.getVisibility() != View.VISIBLE) {
                    showPanel(emojiContainerView);
                } else {
                    // This program has no letter keyboard: hand over to the previous input method.
                    switchToPreviousInputMethod();
                }
                break;
            // -33, -34 and -14 each make the emoji container visible first, then open a page
            // inside it.
            case -33:
                showPanel(emojiContainerView);
                emojiContainerView.showGifView();
                break;
            case -34:
                showPanel(emojiContainerView);
                emojiContainerView.showStickerView();
                break;
            case -14:
                showPanel(emojiContainerView);
                emojiContainerView.showEmoticonsView();
                break;
            case -28:
                showPanel(editPanelView);
                break;
            case -30:
                showPanel(clipBoardView);
                break;
            default:
                // With no editor bound, editing codes are dropped.
                if (ic != null) {
                    performCode(ic, primaryCode);
                }
                break;
        }
    }

    /**
     * Negative codes are edit commands, 10 is Enter, and any other positive code is typed as that
     * code point; zero and unknown negative codes do nothing.
     */
    private void performCode(InputConnection ic, int code) {
        switch (code) {
            case -5:
                deleteBeforeCursor(ic);
                break;
            case 10:
                // InputMethodService.sendKeyChar turns '\n' into the editor's default action or an
                // Enter key event instead of committing the character.
                sendKeyChar('\n');
                break;
            case -15:
                // Up and down have no text offset to compute, so they go out as key events.
                sendArrow(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case -16:
                sendArrow(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case -17:
                moveCursor(ic, -1);
                break;
            case -18:
                moveCursor(ic, 1);
                break;
            case -19:
                moveCursorTo(ic, 0);
                break;
            case -20:
                // moveCursorTo clamps Integer.MAX_VALUE to the text length, so this lands at the
                // end.
                moveCursorTo(ic, Integer.MAX_VALUE);
                break;
            case -21:
                selectionMode = true;
                ExtractedText current = getExtractedText(ic);
                // The anchor is the current cursor, or 0 when the text cannot be read.
                selectionAnchor = current == null ? 0 : current.selectionEnd;
                break;
            case -22:
                selectionMode = false;
                // Leaves select mode and collapses the selection onto its end.
                collapseSelection(ic);
                break;
            case -23:
                copySelection(ic);
                break;
            case -24:
                paste(ic);
                break;
            case -25:
                if (copySelection(ic)) {
                    // Cut: committing empty text replaces the selection, and only after a copy
                    // succeeded.
                    ic.commitText("", 1);
                }
                break;
            case -26:
                ExtractedText all = getExtractedText(ic);
                if (all != null) {
                    // -26 selects all of the extracted text; -27 below does the same and then
                    // replaces it with nothing.
                    ic.setSelection(0, all.text.length());
                }
                break;
            case -27:
                ExtractedText text = getExtractedText(ic);
                if (text != null) {
                    ic.setSelection(0, text.text.length());
                    ic.commitText("", 1);
                }
                break;
            default:
                if (code > 0) {
                    // Character.toChars turns 0x1F600 into its two surrogate chars, so a code
                    // above 0xFFFF commits one emoji.
                    ic.commitText(new String(Character.toChars(code)), 1);
                }
                break;
        }
    }

    @Override
    public void onTextInput(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && text != null) {
            // Multi-code-point text is committed whole, with the cursor placed after it.
            ic.commitText(text, 1);
        }
    }

    /** Deletes the selection, or the one character (a whole surrogate pair) before the cursor. */
    private void deleteBeforeCursor(InputConnection ic) {
        // A selection is deleted as a unit, as a regular delete key does.
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            ic.commitText("", 1);
            return;
        }
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        int length = 1;
        // Before-text "a😀" ends in a surrogate pair, so 2 chars go; with "ab" only 1 goes.
        if (before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1))) {
            length = 2;
        }
        ic.deleteSurroundingText(length, 0);
    }

    private ExtractedText getExtractedText(InputConnection ic) {
        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        // Null when the editor gives no extracted text; callers then do nothing.
        return extracted == null || extracted.text == null ? null : extracted;
    }

    private void sendArrow(int keyCode) {
        InputConnection ic = getCurrentInputConnection();
        // Shift held makes the editor extend the selection instead of moving the caret.
        int meta = selectionMode ? KeyEvent.META_SHIFT_ON : 0;
        // A down and an up event are both sent, so the editor sees a complete key press.
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    /** Moves the cursor by delta, or in select mode moves the selection's free end. */
    private void moveCursor(InputConnection ic, int delta) {
        ExtractedText extracted = getExtractedText(ic);
        if (extracted != null) {
            // The free end is whichever end is not the anchor: with anchor 3, selection 3..7 has
            // free end 7, and selection 1..3 has free end 1.
            int free = selectionMode && extracted.selectionStart == selectionAnchor
                    ? extracted.selectionEnd : extracted.selectionStart;
            // Outside select mode the move starts from selectionEnd: for selection 2..5, +1 puts
            // the caret at 6 and -1 puts it at 4.
            moveCursorTo(ic, (selectionMode ? free : extracted.selectionEnd) + delta);
        }
    }

    private void moveCursorTo(InputConnection ic, int position) {
        ExtractedText extracted = getExtractedText(ic);
        if (extracted == null) {
            return;
        }
        // Clamps to 0..length, so -1 becomes 0 and Integer.MAX_VALUE becomes the length.
        int end = Math.max(0, Math.min(position, extracted.text.length()));
        // In select mode the anchor stays and only the end moves, so the selection can run
        // backwards, for example setSelection(5, 2).
        ic.setSelection(selectionMode ? selectionAnchor : end, end);
    }

    private void collapseSelection(InputConnection ic) {
        ExtractedText extracted = getExtractedText(ic);
        if (extracted != null) {
            ic.setSelection(extracted.selectionEnd, extracted.selectionEnd);
        }
    }

    private boolean copySelection(InputConnection ic) {
        CharSequence selected = ic.getSelectedText(0);
        if (TextUtils.isEmpty(selected)) {
            return false;
        }
        // Setting the clip also fires clipChangedListener, which adds the text to the history.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selected));
        return true;
    }

    private void paste(InputConnection ic) {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns URI or intent clips into text; only the first item is
            // pasted.
            CharSequence text = clip.getItemAt(0).coerceToText(this);
            if (!TextUtils.isEmpty(text)) {
                ic.commitText(text, 1);
            }
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // A selection ended by the editor or another key leaves select mode, and the toggle follows.
        if (selectionMode && newSelStart == newSelEnd && oldSelStart != oldSelEnd) {
            // Only a change from a range to a caret counts: 2..5 becoming 5..5 ends select mode,
            // while a caret move from 3..3 to 4..4 keeps it.
            selectionMode = false;
            if (editPanelView != null) {
                editPanelView.setSelectionMode(false);
            }
        }
    }

    /**
     * Puts the clip's text at the front of the history, moving an existing equal entry up instead
     * of adding it twice.
     */
    private void addClip(ClipData clip) {
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(this);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String newText = text.toString();
        ClipItem item = new ClipItem(newText);
        for (int i = 0; i < mClipArray.size(); i++) {
            if (mClipArray.get(i).text.equals(newText)) {
                // The existing item is reused, so its locked flag survives the move.
                item = mClipArray.remove(i);
                break;
            }
        }
        mClipArray.add(0, item);
        // Trims from the end, where the oldest clips are; locked clips past the limit are dropped
        // too.
        while (mClipArray.size() > MAX_CLIPS) {
            mClipArray.remove(mClipArray.size() - 1);
        }
        // The whole list is rewritten on every new clip.
        saveClipArrayToFile();
        if (clipboardListener != null) {
            clipboardListener.updateClipViews();
        }
        if (editPanelView != null) {
            editPanelView.refreshCopiedText();
        }
    }

    private static void loadClipArrayFromFile() {
        File file = new File(appContext.getFilesDir(), CLIP_FILE_NAME);
        if (!file.exists()) {
            return;
        }
        // UTF-8 on both read and write, so texts round-trip regardless of the platform charset.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            ArrayList<ClipItem> clips = new Gson().fromJson(reader, new TypeToken<ArrayList<ClipItem>>() {
            }.getType());
            // A file holding JSON null leaves the current list as it was.
            if (clips != null) {
                mClipArray.clear();
                mClipArray.addAll(clips);
            }
        } catch (IOException | RuntimeException e) {
            // an unreadable history starts empty
        }
    }

    public static void saveClipArrayToFile() {
        // Without a context there is no files directory, so nothing is written.
        if (appContext == null) {
            return;
        }
        File file = new File(appContext.getFilesDir(), CLIP_FILE_NAME);
        // FileOutputStream truncates the file first, so a write that fails midway leaves partial
        // JSON, which the next load discards.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(mClipArray, writer);
        } catch (IOException e) {
            // the history stays in memory
        }
    }
}
