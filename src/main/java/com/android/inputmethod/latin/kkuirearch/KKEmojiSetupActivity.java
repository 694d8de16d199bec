/*
 * Runs the keyboard's main settings screen: a toolbar with a navigation drawer whose entries
 * either swap a page fragment into main_contents or start a separate activity. Launch intents
 * carry boolean extras that handleIntent maps to a page, often setting a one-shot pending flag
 * first; selectItem turns that flag into an "ItemNumber" argument for the new fragment and then
 * clears it. Fragment swaps are posted through a QueuedHandler, which onPause sets to queue and
 * onResume drains, so a swap requested while paused runs only after the next resume. Per-entry
 * "new" badges, the one-time rating prompt and the first-launch toast are tracked in default
 * shared preferences. The deep-link receiver is registered in onStart and unregistered in onStop.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.fragments.BaseFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.CreateThemeFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.EmojiPluginArtFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.GifGalleryFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.LayoutSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.SoundSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.StickerGalleryFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment;
import com.android.inputmethod.latin.kkuirearch.handler.QueuedHandler;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.android.service.UmengPushHandleService;
import com.miriria.billing.BillingUtils;
import com.miriria.promotion.MarketUtils;
import com.miriria.promotion.utils.PromotionUtils;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.kbd.SoundVibrateSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class KKEmojiSetupActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Parallel to drawerItemIds: the view built for the entry at the same position, a separator
     * view for -1 and null for -2, so position-based loops stay aligned with the id table.
     */
    private View[] drawerItemViews;
    // Drawer entries in display order; -1 is a separator, -2 starts the bottom section.
    private final int[] drawerItemIds = { 0, 1, 2, 12, 11, 3, 4, 5, -1, 8, 6, 9, 10 };
    /**
     * Indexed by drawer item id, not by drawer position; for example, id 12 takes the last icon.
     * Every id used in drawerItemIds, 0 to 12, must have an entry here and in the
     * nav_drawer_item_title array.
     */
    private final int[] drawerIcons = { R.drawable.left_menu_theme, R.drawable.left_menu_create_theme, R.drawable.left_menu_emoji,
            R.drawable.left_menu_layout, R.drawable.left_menu_sound, R.drawable.left_menu_setting, R.drawable.left_menu_faq,
            R.drawable.left_menu_art, R.drawable.left_menu_upgrade, R.drawable.left_menu_help_us, R.drawable.left_menu_about,
            R.drawable.left_menu_gif, R.drawable.left_menu_sticker };
    private LinearLayout topSectionContainer;
    private LinearLayout bottomSectionContainer;
    /**
     * The fragment most recently built by selectItem; the queued handler reads it when the message
     * is processed, so the latest selection wins if two selections run before the swap.
     */
    private Fragment currentFragment;
    /**
     * Performs the actual fragment replace; while the activity is paused it holds messages instead
     * of handling them.
     */
    private QueuedHandler contentHandler;
    private DrawerLayout drawerLayout;
    private TextView titleView;
    /**
     * Id of the fragment page now shown, or -1 when none. handleIntent resets it to -1 so
     * selectItem rebuilds a page that is already showing.
     */
    private int currentItem = -1;
    /**
     * One-shot flag read only when the theme page is built: true passes ItemNumber 2, false passes
     * 1. It stays set until the theme page is next built.
     */
    boolean preferDefaultItem = false;
    /**
     * One-shot: makes the emoji page open with ItemNumber 1 instead of 0; cleared when that page
     * is built.
     */
    private boolean pendingEmojiArtItem = false;
    /**
     * When set, selectItem reopens the drawer right after switching pages and then clears the
     * flag; it is consumed only when the page actually changes.
     */
    private boolean openSettingOnResume = false;
    private boolean pendingFontItem = false;
    private boolean pendingWallpaperItem = false;
    private boolean pendingColorItem = false;
    private boolean pendingOneHandItem = false;
    private boolean pendingTopRowItem = false;
    private boolean pendingArrowKeysItem = false;
    /**
     * Set when the keyboard setup activity was launched from onPostCreate; the next onResume opens
     * the drawer and clears it.
     */
    private boolean setupDialogShown = false;
    private Toolbar toolbar;
    /**
     * The theme preview dialog, if one was built; onNewIntent and onPause dismiss it while it is
     * showing.
     */
    private MaterialDialog activeDialog;
    /**
     * Matched by index with newFeatureIds: index 0 pairs drawer id 2 with the emoji key.
     */
    private static final String[] newShownEmojiPrefKeys = { "pref_setting_new_shown_emoji" };
    /**
     * Matched by index with newFeatureIdsAlt: 2 with the emoji key, 12 with the sticker gallery
     * key, 3 with the layout key.
     */
    private static final String[] newShownPrefKeys = { "pref_setting_new_shown_emoji", "pref_setting_new_shown_stickers_gallery",
            "pref_setting_new_shown_layout", };

    /**
     * Drawer ids that can show a "new" badge in the default mode; markNewFeaturesSeen overwrites a
     * matched entry with -100 so it no longer matches for the rest of this activity's life.
     */
    private int[] newFeatureIds = { 2 };
    /**
     * Badge ids used when EventTracker.showsExtraNewFeatures is true; the array reference is final
     * but its entries are overwritten with -100 just like newFeatureIds.
     */
    private final int[] newFeatureIdsAlt = { 2, 12, 3 };
    
    ActionBarDrawerToggle drawerToggle;
    
    /**
     * Added next to the drawer toggle so that opening the drawer over the GIF gallery page
     * dismisses that page's soft keyboard; slide and close events do nothing.
     */
    private final class InputHidingDrawerListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerSlide(final View drawerView, final float slideOffset) {
        }

        @Override
        public void onDrawerOpened(final View drawerView) {
            // Checks the page field rather than the fragment manager, so it reflects the latest
            // selection even if the queued swap has not run yet.
            if (currentFragment instanceof GifGalleryFragment) {
                ((GifGalleryFragment) currentFragment).hideInputMethod();
            }
        }

        @Override
        public void onDrawerClosed(final View drawerView) {
        }
    }

    private BroadcastReceiver deepLinkReceiver = null;

    /**
     * Colors the icon and title of the entry whose id matches with the primary color and resets
     * every other entry to the default tint. Separator and section markers are skipped, but the
     * position counter still advances for them, keeping it aligned with drawerItemViews.
     */
    private void highlightSelectedItem(int selectedId) {
        int itemIndex = 0;
        for (int id : drawerItemIds) {
            // Skips -1 (separator) and -2 (section marker), whose views lack the icon and title
            // children or are null.
            if (id != -1 && id != -2) {
                View item = drawerItemViews[itemIndex];
                boolean selected = selectedId == id;
                Resources resources = getResources();
                ImageView iconView = (ImageView) item.findViewById(R.id.item_icon);
                iconView.setColorFilter(resources.getColor(selected ? R.color.primary_color : R.color.navdrawer_icon_tint));
                TextView titleView = (TextView) item.findViewById(R.id.item_title);
                titleView.setTextColor(resources.getColor(selected ? R.color.primary_color : R.color.black_87_alpha));
            }
            // Advances for every table entry; for example, id 8 comes after the separator at
            // position 8, so it maps to drawerItemViews[9].
            itemIndex++;
        }
    }

    /**
     * Clears the "new" badge of the selected entry when its id is in the active badge list. It
     * hides the indicator, retires the list slot with -100, and persists the shown flag under the
     * pref key at the same index. It runs after every selectItem call, including the ones that
     * open activities.
     */
    private void markNewFeaturesSeen(int selectedId) {
        int itemIndex = 0;
        for (int id : drawerItemIds) {
            if (id != -1 && id != -2) {
                View item = drawerItemViews[itemIndex];
                // The same EventTracker test as onCreate, so the list consulted here is the one
                // that decided which badges were made visible.
                if (!EventTracker.showsExtraNewFeatures(this)) {
                    for (int i = 0; i < newFeatureIds.length; ++i) {
                        if (newFeatureIds[i] == id) {
                            boolean selected = selectedId == id;
                            if (selected) {
                                TextView newFeatureIndicator = (TextView) item.findViewById(R.id.new_feature_indicator);
                                newFeatureIndicator.setVisibility(View.GONE);
                                // Retires this slot so a later selection of the same id does not
                                // write the preference again.
                                newFeatureIds[i] = -100;
                                // The persisted key is what onCreate checks next time; once set to
                                // true, the badge stays hidden across launches.
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(newShownEmojiPrefKeys[i], true).apply();
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < newFeatureIdsAlt.length; ++i) {
                        if (newFeatureIdsAlt[i] == id) {
                            boolean selected = selectedId == id;
                            if (selected) {
                                TextView newFeatureIndicator = (TextView) item.findViewById(R.id.new_feature_indicator);
                                newFeatureIndicator.setVisibility(View.GONE);
                                newFeatureIdsAlt[i] = -100;
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(newShownPrefKeys[i], true).apply();
                            }
                        }
                    }
                }
            }
            itemIndex++;
        }
    }

    /**
     * Handles the entries that open other screens instead of swapping a fragment. The drawer is
     * closed first, and ids without a case leave itemIntent null, so nothing is started.
     */
    private void openActivityForItem(int itemId) {
        // FAQ is a webpage, not a fragment.

        Intent itemIntent = null;
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Id 5 opens sound and vibration settings, 6 a browser view of the FAQ URL string, 8 the
        // premium screen, 9 help-us and 10 about.
        switch (itemId) {
            case 5:
                itemIntent = new Intent(this, SoundVibrateSettings.class);
                break;
            case 6:
                Uri uri = Uri.parse(getString(emoji.keyboard.emoticonkeyboard.R.string.faq_url));
                itemIntent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case 8:
                itemIntent = new Intent(this, PremiumActivity.class);
                break;
            case 9:
                itemIntent = new Intent(this, HelpUsActivity.class);
                break;
            case 10:
                itemIntent = new Intent(this, AboutActivity.class);
                break;

        }

        // Guards against ids with no matching case.
        if (itemIntent != null) {
            startActivity(itemIntent);
        }
    }

    /**
     * Central navigation entry for drawer clicks, intents and the back key. Page ids 0, 1, 2, 3,
     * 4, 11 and 12 build a fresh fragment, and pending flags become its "ItemNumber" argument. The
     * title is set, and the swap is posted so it runs after any drawer close. Ids 5, 6, 8, 9 and
     * 10 only launch activities, and other ids do nothing except the badge pass at the end.
     */
    final void selectItem(int itemId) {
        switch (itemId) {
            case 0: // Themes Manager
            case 1: // Create Themes
            case 2: // Emoji
            case 3: // Layout
            case 4: // Sound
            case 11: // GIF Gallery
            case 12: // Sticker Gallery
                // Reselecting the page already shown keeps the current fragment and its state;
                // callers that need a rebuild set currentItem to -1 first.
                if (itemId == currentItem) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    // Recorded before the fragment is built, so the title lookup and later
                    // reselect checks use the new id.
                    currentItem = itemId;
                    switch (currentItem) {
                        case 0:// Themes
                            currentFragment = new ThemeManagerFragment();
                            Bundle themeBundle = new Bundle();
                            // Consumes preferDefaultItem: for example, a tap on Themes while
                            // online sets it, giving ItemNumber 2, and the flag is cleared for the
                            // next build.
                            if (preferDefaultItem) {
                                themeBundle.putInt("ItemNumber", 2);
                                preferDefaultItem = false;
                            } else {
                                themeBundle.putInt("ItemNumber", 1);
                            }

                            currentFragment.setArguments(themeBundle);
                            break;
                        case 1: // Create Theme
                            Bundle createThemeBundle = new Bundle();
                            // Checked in a fixed order (font 2, wallpaper 0, color 1), and only
                            // the first set flag is consumed. With none set, the bundle is empty
                            // and the fragment picks its own default.
                            if (pendingFontItem) {
                                createThemeBundle.putInt("ItemNumber", 2);
                                pendingFontItem = false;
                            } else if (pendingWallpaperItem) {
                                createThemeBundle.putInt("ItemNumber", 0);
                                pendingWallpaperItem = false;
                            } else if (pendingColorItem) {
                                createThemeBundle.putInt("ItemNumber", 1);
                                pendingColorItem = false;
                            }
                            // Created after the bundle, unlike the theme and emoji cases; the
                            // arguments are attached before the fragment is committed, so the
                            // order has no effect.
                            currentFragment = new CreateThemeFragment();
                            currentFragment.setArguments(createThemeBundle);
                            break;
                        case 2:// Emoji
                            currentFragment = new EmojiPluginArtFragment();
                            Bundle bundle = new Bundle();
                            if (pendingEmojiArtItem) {
                                bundle.putInt("ItemNumber", 1);
                                pendingEmojiArtItem = false;
                            } else {
                                bundle.putInt("ItemNumber", 0);
                            }
                            currentFragment.setArguments(bundle);
                            break;
                        case 3: // Layout Setting
                            Bundle layoutBundle = new Bundle();
                            if (pendingOneHandItem) {
                                layoutBundle.putInt("ItemNumber", 1);
                                pendingOneHandItem = false;
                            } else if (pendingTopRowItem) {
                                layoutBundle.putInt("ItemNumber", 0);
                                pendingTopRowItem = false;
                            } else if (pendingArrowKeysItem) {
                                layoutBundle.putInt("ItemNumber", 2);
                                pendingArrowKeysItem = false;
                            }
                            currentFragment = new LayoutSettingFragment();
                            currentFragment.setArguments(layoutBundle);
                            break;
                        case 4: // Sound Setting
                            currentFragment = new SoundSettingFragment();
                            break;
                        case 11:// GIF Gallery
                            EventTracker.logEvent(getApplication(), "NavigationDrawer_Gif_Gallery");
                            currentFragment = GifGalleryFragment.newInstance();
                            break;
                        case 12:// Sticker Gallery
                            EventTracker.logEvent(getApplication(), "NavigationDrawer_Sticker_Gallery");
                            currentFragment = StickerGalleryFragment.newInstance();
                            break;
                    }
                    // Highlight the item and show its title in the action bar.
                    highlightSelectedItem(itemId);
                    // The title array is indexed by page id, the same way the drawer titles are in
                    // onCreate.
                    titleView.setText(getResources().getStringArray(R.array.nav_drawer_item_title)[currentItem]);
                    // With the drawer open, the replace is delayed 300 ms while the drawer closes;
                    // with it shut, the message is sent without delay. Both paths go through the
                    // queuing handler.
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        contentHandler.sendEmptyMessageDelayed(0, 300);
                        drawerLayout.closeDrawer(Gravity.START);
                    } else {
                        contentHandler.sendEmptyMessage(0);
                    }

                    // Reopens the drawer after a launch from the main action or the settings
                    // shortcut, so the user sees the menu on top of the chosen page.
                    if (openSettingOnResume) {
                        drawerLayout.openDrawer(Gravity.START);
                        openSettingOnResume = false;
                    }
                }

                break;

            case 5: // Advanced Settings
            case 6: // FAQ
            case 8: // GO Premium
            case 9: // Help Us
            case 10: // About
                openActivityForItem(itemId); // only open a new activity, don't replace fragment
                break;
        }
        // Runs for every id, so opening an activity entry also clears its badge when that id is in
        // the active list.
        markNewFeaturesSeen(itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_emoji_navigation_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        topSectionContainer = (LinearLayout) findViewById(R.id.top_section_container);
        bottomSectionContainer = (LinearLayout) findViewById(R.id.bottom_section_container);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom_view, null);
        getSupportActionBar().setCustomView(actionbarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) actionbarView.findViewById(R.id.custom_view);
        titleView.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);// Open
                }
            }
        }));
        // processMessage ignores the message contents and always commits a replace of
        // main_contents with whatever currentFragment holds at that moment.
        contentHandler = new QueuedHandler() {
            @Override
            public final void processMessage() {
                // Commits with commit(), not commitAllowingStateLoss; queuing while paused keeps
                // the transaction from running between onPause and the next onResume.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_contents, currentFragment).commit();
            }
        };
        
        // When EventTracker asks for a reset, the shown flags for the default badge list are set
        // back to false, so those badges reappear, and the reset is then marked done.
        if (EventTracker.needsNewFeatureReset(this)) {
            for (int i = 0; i < newFeatureIds.length; i++) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(newShownEmojiPrefKeys[i], false).apply();
            }
            EventTracker.onNewFeatureResetDone(this);
        }
        // Set the drawer toggle as the DrawerListener
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Both listeners receive drawer events: the toggle animates the toolbar icon, and the
        // second hides the GIF page keyboard on open.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new InputHidingDrawerListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerToggle.syncState();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Sized to the whole id table so every entry, including markers, gets a slot at its own
        // position.
        drawerItemViews = new View[drawerItemIds.length];

        ViewGroup section = topSectionContainer; // Default we add items to topSectionContainer
        int itemIndex = 0;
        for (final int itemId : drawerItemIds) {
            View view;
            // A -2 marker switches every later entry to the bottom container and stores null in
            // its slot; it adds no view.
            if (itemId == -2) {
                section = bottomSectionContainer; // -2 means mark the remaining items to be of bottomSectionContainer
                drawerItemViews[itemIndex++] = null;
                continue;
            }
            // Separators are inflated and stored so positions stay aligned, but they get no click
            // handler.
            if (itemId == -1) {
                view = layoutInflater.inflate(R.layout.nav_drawer_separator, section, false);
                drawerItemViews[itemIndex++] = view;
                section.addView(view);
            } else {
                view = layoutInflater.inflate(R.layout.kk_left_drawer_item, section, false);
                ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
                // Icon and title are both looked up by item id, so changing an id changes which
                // icon and title the entry shows.
                icon.setImageResource(drawerIcons[itemId]);
                icon.setColorFilter(getResources().getColor(R.color.navdrawer_icon_tint));
                TextView titleView = (TextView) view.findViewById(R.id.item_title);
                titleView.setText(getResources().getStringArray(R.array.nav_drawer_item_title)[itemId]);
                // The badge becomes visible only when the id is in the active list and its pref
                // key has never been set to true.
                if (!EventTracker.showsExtraNewFeatures(this)) {
                    for (int i = 0; i < newFeatureIds.length; ++i) {
                        if (itemId == newFeatureIds[i]
                                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(newShownEmojiPrefKeys[i], false)) {
                            TextView newFeatureIndicator = (TextView) view.findViewById(R.id.new_feature_indicator);
                            newFeatureIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    for (int i = 0; i < newFeatureIdsAlt.length; ++i) {
                        if (itemId == newFeatureIdsAlt[i]
                                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(newShownPrefKeys[i], false)) {
                            TextView newFeatureIndicator = (TextView) view.findViewById(R.id.new_feature_indicator);
                            newFeatureIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The premium entry is hidden when the purchase is unlocked or the named package
                // is installed; its view still fills its slot.
                if (itemId == 8
                        && (BillingUtils.isPremiumUnlocked(this) || PromotionUtils.isPackageInstalled(this, "emoji.keyboard.emoticonkeyboard.premium"))) {
                    view.setVisibility(View.GONE);
                }
                drawerItemViews[itemIndex++] = view;
                view.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // A Themes tap decides preferDefaultItem from network availability just
                        // before selecting, so offline users get ItemNumber 1.
                        if (itemId == 0) { // Themes
                            if (PromotionUtils.isNetworkAvailable(getApplicationContext())) {
                                preferDefaultItem = true;
                            } else {
                                preferDefaultItem = false;
                            }
                        }
                        selectItem(itemId);
                    }

                });
                section.addView(view);
            }
        }

        // Update and online-config checks and push registration run on every onCreate, including
        // recreation after a configuration change.
        UmengUpdateAgent.forceUpdate(KKEmojiSetupActivity.this);// 友盟强制更新
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        // Push messages are delivered to UmengPushHandleService; onAppStart is called after enable
        // and after setting the service class.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(UmengPushHandleService.class);
        mPushAgent.onAppStart();
        // Referral logging from the launch intent happens only on a fresh start, not when the
        // activity is restored from saved state.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();

            if (com.google.android.gms.appinvite.AppInviteReferral.hasReferral(intent)) {
                Log.d("TAG", " receive from intent: " + intent.getAction());
                logDeepLink(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is built on each onStart and registered with the local broadcast manager
        // for the action named in the google_action_deep_link string.
        deepLinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (com.google.android.gms.appinvite.AppInviteReferral.hasReferral(intent)) {
                    Log.d(KKEmojiSetupActivity.class.getSimpleName(), "registerDeepLinkReceiver");
                    logDeepLink(intent);
                }
            }
        };
        // Listen for deep link broadcasts
        IntentFilter filter = new IntentFilter(getString(emoji.keyboard.emoticonkeyboard.R.string.google_action_deep_link));

        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver that the matching onStart registered.
        if (deepLinkReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
        }
    }

    private static void logDeepLink(final Intent intent) {
        Log.d("launchDeepLinkActivity", "launchDeepLinkActivity:" + intent);
    }

    /**
     * Routes a launch or new intent to a page. It first records a push click when the "body" extra
     * holds JSON, then tests boolean extras in a fixed order where the first true one wins. A
     * plain launch with no matching extra ends at selectItem(0).
     */
    private void handleIntent(final Intent intent) {
        // A non-empty "body" is parsed into a push message and reported as clicked; malformed JSON
        // is printed and skipped, and navigation still runs.
        final String umengMsg = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(umengMsg)) {
            try {
                final JSONObject jsonObject = new JSONObject(umengMsg);
                final UMessage msg = new UMessage(jsonObject);

                UTrack.getInstance(KKEmojiSetupActivity.this).trackMsgClick(msg);
            } catch (final JSONException e) {
                // The exception is only printed, so a bad payload never stops the routing below.
                e.printStackTrace();
            }
        }
        // The four emoji-style extras each store a different kbd_emoji_style value, reset
        // currentItem and rebuild the emoji page, so it shows the new style even if it was already
        // open.
        if (intent.getBooleanExtra("colorful_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("kbd_emoji_style", "0").apply();
            // Forces selectItem to rebuild page 2 even when it is the current page.
            currentItem = -1;
            selectItem(2);
        } else if (intent.getBooleanExtra("twitter_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("kbd_emoji_style", "3").apply();
            currentItem = -1;
            selectItem(2);
        } else if (intent.getBooleanExtra("emojione_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("kbd_emoji_style", "4").apply();
            currentItem = -1;
            selectItem(2);
        } else if (intent.getBooleanExtra("color_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("kbd_emoji_style", "5").apply();
            currentItem = -1;
            selectItem(2);
        } else if (intent.getBooleanExtra("from_TopMenu_emoji", false)) {
            // Unlike the apply branches, currentItem is left as is, so an already open emoji page
            // is kept unchanged.
            selectItem(2);
        } else if (intent.getBooleanExtra("from_emoji_push", false)) {
            selectItem(2);
        } else if (intent.getBooleanExtra("from_ArtView", false)) {
            currentItem = -1;
            pendingEmojiArtItem = true;
            selectItem(2);
        } else if (intent.getBooleanExtra("from_ArtPush", false)) {
            currentItem = -1;
            pendingEmojiArtItem = true;
            selectItem(2);
        } else if (intent.getBooleanExtra("from_TopMenu_wallpaper", false)) {
            pendingWallpaperItem = true;
            selectItem(1);
        } else if (intent.getBooleanExtra("emoji_art_apply", false)) {
            currentItem = -1;
            pendingEmojiArtItem = true;
            selectItem(2);
        } else if (intent.getBooleanExtra("from_FontApply", false)) {
            pendingFontItem = true;
            selectItem(1);
        } else if (intent.getBooleanExtra("from_TopMenu_color", false)) {
            pendingColorItem = true;
            selectItem(1);
        } else if (intent.getBooleanExtra("from_TopMenu_layout", false)) {
            selectItem(3);
        } else {
            // The flags set in this block do not navigate by themselves; they only affect the page
            // chosen further down, or a later build of the theme page.
            if (intent.getBooleanExtra("from_TopMenu", false)) { // when opening app from TopMenu, set default page is preferred
                preferDefaultItem = true;
            }
            if (intent.getBooleanExtra("from_TopMenu_setting", false)) {
                openSettingOnResume = true;
                preferDefaultItem = true;
            }
            // A launcher start reopens the drawer once the page is chosen and prefers the theme
            // page's default tab only when a network is available.
            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                openSettingOnResume = true;
                if (PromotionUtils.isNetworkAvailable(getApplicationContext())) {
                    preferDefaultItem = true;
                } else {
                    preferDefaultItem = false;
                }
            }
            if (intent.getBooleanExtra("from_FeaturedThemePush", false)) {// when opening app from featured theme push, favor default page
                preferDefaultItem = true;
            }

            // Second-level routing; for example, from_TopMenu_one_hand sets pendingOneHandItem, so
            // selectItem(3) builds the layout page with ItemNumber 1.
            if (intent.getBooleanExtra("from_TopMenu_key_tone", false)) {
                selectItem(4);
            } else if (intent.getBooleanExtra("from_TopMenu_one_hand", false)) {
                pendingOneHandItem = true;
                selectItem(3);
            } else if (intent.getBooleanExtra("from_TopMenu_font", false)) {
                pendingFontItem = true;
                selectItem(1);
            } else if (intent.getBooleanExtra("from_theme_apply", false)) {
                // Rebuilds the theme page with ItemNumber 1 even if it is showing, overriding any
                // preferDefaultItem set above.
                currentItem = -1;
                preferDefaultItem = false;
                selectItem(0);
            } else if (intent.getBooleanExtra("from_gifview_search", false)) {
                selectItem(11);
            } else if (intent.getBooleanExtra("from_sticker_view", false)) {
                selectItem(12);
            } else if (intent.getBooleanExtra("from_sticker_gallery_push", false)) {
                selectItem(12);
            } else if (intent.getBooleanExtra("tips_top_row_emoji", false)) {
                pendingOneHandItem = false;
                selectItem(3);
            } else if (intent.getBooleanExtra("tips_emoji_plugin", false)) {
                pendingEmojiArtItem = false;
                selectItem(2);
            } else if (intent.getBooleanExtra("tips_online_theme", false)) {
                preferDefaultItem = true;
                selectItem(0);
            } else if (intent.getBooleanExtra("tips_sticker", false)) {
                selectItem(12);
            } else {
                // The quick response screen is started on top of this one, and the chain below
                // still runs, so with no other tip extra, page 0 is also selected.
                if (intent.getBooleanExtra("tips_quick_response", false)) {
                    startActivity(new Intent(this, QuickResponseSettingsActivity.class));
                }
                if (intent.getBooleanExtra("tips_color_setting", false)) {
                    pendingColorItem = true;
                    selectItem(1);
                } else if (intent.getBooleanExtra("tips_wallpaper", false)) {
                    pendingWallpaperItem = true;
                    selectItem(1);
                } else if (intent.getBooleanExtra("tips_font", false)) {
                    pendingFontItem = true;
                    selectItem(1);
                } else if (intent.getBooleanExtra("tips_key_tone", false)) {
                    selectItem(4);
                } else if (intent.getBooleanExtra("tips_emoji_art", false)) {
                    pendingEmojiArtItem = true;
                    selectItem(2);
                } else if (intent.getBooleanExtra("tips_one_hand", false)) {
                    pendingOneHandItem = true;
                    selectItem(3);
                } else if (intent.getBooleanExtra("tips_arrow_keys", false)) {
                    pendingArrowKeysItem = true;
                    selectItem(3);
                } else if (intent.getBooleanExtra("from_emoji_view", false)) {
                    pendingEmojiArtItem = false;
                    selectItem(2);
                } else if (intent.getBooleanExtra("from_gif_push", false)) {
                    // Rebuilt even when showing, so the page searches the push's keyword.
                    currentItem = -1;
                    selectItem(11);
                } else {
                    // Default for a plain launch: the theme page, with its tab decided by the
                    // preferDefaultItem value set above.
                    selectItem(0);
                }
            }
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Runs after onStart, so the intent is handled once the views from onCreate exist.
        super.onPostCreate(savedInstanceState);
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // When this keyboard is not enabled as an input method, the setup dialog activity is
        // started with request code 3001 and the flag tells onResume to open the drawer later.
        if (!SetupActivity.isImeEnabled(getApplicationContext(), imm)) {
            startActivityForResult(new Intent(this, KeyboardSetupDialogActivity.class), 3001);
            setupDialogShown = true;
        }
        // Routing happens here rather than in onCreate, so restored and fresh starts both select a
        // page from the current intent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Pages read the launch extras from getIntent(), so they must see this one.
        setIntent(intent);
        // Dismisses any open preview dialog before routing, so it does not stay over the new page.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Users for whom PromotionUtils.isChineseUser is true get no search item at all.
        if (PromotionUtils.isChineseUser(this)) {
            menu.removeItem(R.id.menu_search);
        } else {
            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                // Shows the "new" search icon until the pref is set by the first tap on search in
                // onOptionsItemSelected.
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_actionbar_search_used", false)) {
                    searchItem.setIcon(R.drawable.ic_search_new_white);
                } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_actionbar_search_used", false)) {
                    searchItem.setIcon(R.drawable.ic_search_white);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                item.setIcon(R.drawable.ic_search_white);
                // Recording the tap switches the icon to the plain version now and on every later
                // menu preparation.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_actionbar_search_used", true).apply();
                EventTracker.logEvent(getApplication(), "MenuItem_Search");
                // The search screen is started by class name inside this package, as a new task.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClassName(getPackageName(), "emoji.keyboard.searchbox.SearchActivity");
                startActivity(i);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    // @formatter:off
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this.getApplicationContext()); // for facebook stats
        MobclickAgent.onResume(this);
        // Resume the handler and deliver the messages queued while paused.
        QueuedHandler handler = contentHandler;
        // Clearing isQueuing first lets the resent messages run normally; the queue is drained in
        // order, oldest first, so queued page swaps apply in the order they were requested.
        handler.isQueuing = false;
        while (handler.queue.size() > 0) {
            Message message = handler.queue.elementAt(0);
            handler.queue.removeElementAt(0);
            handler.sendMessage(message);
        }
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kk_keyboard_rate_request", false)) {
            // The first resume without a stored start time records the current time. A later
            // resume at least 86,400,000 ms (24 h) after it shows the rating dialog; for example,
            // a start at T gives nothing at T+23h and the dialog at T+25h.
            if (PreferenceManager.getDefaultSharedPreferences(this).getLong("kk_keyboard_begin", 0) == 0) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("kk_keyboard_begin", System.currentTimeMillis()).apply();
            } else if (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong("kk_keyboard_begin", 0) >= (1000 * 60 * 60 * 24)) {
                final Dialog rateUsDialog = new Dialog(KKEmojiSetupActivity.this, R.style.rate_us_dialog);
                View v = LayoutInflater.from(this).inflate(R.layout.rate_us_dialog, null);
                rateUsDialog.setContentView(v);
                Window window = rateUsDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.TOP);
                // The dialog is pinned to the top with a vertical offset from
                // rate_us_margin_top_value.
                params.y = (int) getApplicationContext().getResources().getDimension(R.dimen.rate_us_margin_top_value);
                // The width is 85% of the display width; for example, 1080 px gives 918 px.
                params.width = (int) (0.85 * getWindowManager().getDefaultDisplay().getWidth());
                window.setAttributes(params);
                ((Button) v.findViewById(R.id.rate_us_rate)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        EventTracker.logEvent(getApplication(), "ResponseRate");
                        MarketUtils.openMarketPage(KKEmojiSetupActivity.this, KKEmojiSetupActivity.this.getPackageName());
                        rateUsDialog.dismiss();
                    }
                });
                ((Button) v.findViewById(R.id.rate_us_cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        MobclickAgent.onEvent(KKEmojiSetupActivity.this, "ResponseCancel"); // Record response cancel event
                        rateUsDialog.dismiss();
                    }
                });
                rateUsDialog.show();
                // Set as soon as the dialog is shown, whichever button is pressed, so the prompt
                // appears at most once.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("kk_keyboard_rate_request", true).apply();
            }
        }

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Reported on every resume while the keyboard is enabled, not only the first time.
        if (SetupActivity.isImeEnabled(getApplicationContext(), imm)) {
            EventTracker.onKeyboardEnabled(this);
        }
        // Opens the drawer once after the keyboard setup flow started in onPostCreate.
        if (setupDialogShown) {
            drawerLayout.openDrawer(Gravity.START); // Open
            setupDialogShown = false;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Shows the thank-you toast only for app-of-the-day installs, and only once, because
        // IS_FIRST_LAUNCHED defaults to true and is then stored as false.
        if (BillingUtils.isAppOfTheDay(this)) {
            if (sp.getBoolean("IS_FIRST_LAUNCHED", true)) {
                Toast.makeText(KKEmojiSetupActivity.this, R.string.thanks_to_app_of_the_day, Toast.LENGTH_LONG).show();
                sp.edit().putBoolean("IS_FIRST_LAUNCHED", false).apply();
            }
        }
    }
// @formatter:on
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this.getApplicationContext()); // for facebook stats
        // From here on, page swaps are held in the handler queue until onResume drains it.
        contentHandler.isQueuing = true;
        MobclickAgent.onPause(this);
        // An open preview dialog loses the soft keyboard and is dismissed, so it is not left up
        // when the screen returns.
        if (activeDialog != null && activeDialog.isShowing()) {
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            imm.hideSoftInputFromWindow(activeDialog.customView.getWindowToken(), 0);
            activeDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The fragment in main_contents must be a BaseFragment, or this cast throws.
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_contents);
            // The page gets first chance to handle Back; only if it declines, or no page is shown,
            // does the activity decide.
            if (fragment == null || !fragment.onBackPressed()) {
                // Go back to theme page when the active fragment is not a ThemeManagerFragment and back key is pressed.
                if (fragment == null || fragment instanceof ThemeManagerFragment) {
                    super.onBackPressed();
                } else {
                    // Returning to Themes sets preferDefaultItem from network availability, just
                    // as a drawer tap does.
                    if (PromotionUtils.isNetworkAvailable(getApplicationContext())) {
                        preferDefaultItem = true;
                    } else {
                        preferDefaultItem = false;
                    }
                    selectItem(0);
                }
            }
        }
    }

    /**
     * Shows a dialog with a text field for trying the keyboard. When the keyboard is not enabled
     * yet, it starts the setup activity instead, with a Preview marker extra.
     */
    public final void showThemePreviewDialog() {
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard must be enabled before the preview makes sense, so the setup screen is
        // shown first.
        if (!SetupActivity.isImeEnabled(this.getApplicationContext(), imm)) {
            Intent intent = new Intent(this, KeyboardSetupDialogActivity.class);
            intent.putExtra("startPreviewComponent", "Preview");
            startActivity(intent);
        } else {
            // The dialog's custom view comes from text_in_preview_dialog; OK hides the soft
            // keyboard from that view's window.
            activeDialog = new MaterialDialog.MaterialDialogBuilder(this).title(R.string.keyboard_theme_preview)
                    .customView(R.layout.text_in_preview_dialog).positiveText(R.string.dialog_ok).applyDefaults()
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final MaterialDialog dialog) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                        }

                        @Override
                        public void onNegative(final MaterialDialog dialog) {
                        }
                    }).build();
            // Gravity is set on the window attributes before show(), placing the dialog at the top
            // center and leaving room for the keyboard.
            activeDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            activeDialog.show();
            // toggleSoftInput runs right after show().
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            final EditText edittext_in_dialog = (EditText) activeDialog.customView;
            // After 100 ms, the dialog window is set to show the soft input and the keyboard is
            // forced open on the text field; the custom view must be an EditText for the cast
            // above.
            edittext_in_dialog.postDelayed(new Runnable() {
                public void run() {
                    activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    imm.showSoftInput(edittext_in_dialog, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the setup request (code 3001) is not inspected here; the return is handled
        // in onResume through setupDialogShown.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
