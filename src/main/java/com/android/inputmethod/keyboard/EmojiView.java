/*
 * Shows the emoji keyboard panel as a ViewPager with one page per emoji category and an icon tab
 * strip above it. Category arrays and tab icons come either from another installed package's
 * resources or from bundled arrays, depending on the chosen emoji style. RecentManager keeps the
 * most recently used emojis in a deque saved as JSON in shared preferences, and it flushes that
 * deque whenever a page is selected. The recents page also shows up to two app promotion tiles.
 * Hint panels prompt for two emoji style packages until the user dismisses them.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.android.inputmethod.latin.utils.ListUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.billing.BillingUtils;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.entity.EmojiPromApps;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.widget.pageindicator.IconPagerDrawableAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.theme.ThemeDrawables;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * View class that implements Emoji palettes.
 */
public class EmojiView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Bundled category arrays, used when the selected style package provides no category names.
     * Index 0 is the recents page and each entry lines up with categoryIconResIds.
     */
    final int[] categoryArrayResIds = new int[]{R.array.emoji_recents, R.array.emoji_faces, R.array.emoji_objects, R.array.emoji_nature,
            R.array.emoji_places, R.array.emoji_symbols, R.array.emoji_emoticons};

    /**
     * One emoji array per pager page, filled once by loadCategories. Its size is the adapter's
     * page count.
     */
    private List<String[]> categoryEmojis = new ArrayList<String[]>();
    /**
     * Tab icons indexed by page position and read by getIconDrawable. The list is filled
     * independently of categoryEmojis.
     */
    private List<Drawable> categoryIcons = new ArrayList<Drawable>();

    /**
     * Seven bundled tab icons, used when the style package gives no icon names. Their order is the
     * same as categoryArrayResIds.
     */
    private static final int[] categoryIconResIds = {
            R.drawable.ic_emoji_recent_light,
            R.drawable.ic_emoji_people_light,
            R.drawable.ic_emoji_objects_light,
            R.drawable.ic_emoji_nature_light,
            R.drawable.ic_emoji_places_light,
            R.drawable.ic_emoji_symbols_light,
            R.drawable.ic_emoji_text_light
    };
    /**
     * Default constructor needed for layout.
     */
    public EmojiView(Context context, AttributeSet attrs) {
        // Uses emojiPalettesViewStyle as the default style attribute so that layout inflation
        // picks up the themed emoji styles.
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    /**
     * Resolves the key text colour and functional key background before inflation completes, then
     * fills the category lists, so the adapter built in onFinishInflate already has its pages.
     */
    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        recentManager = new RecentManager(context);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        // Falls back to 0 when the style lacks keyTextColor. When a theme is applied, its
        // keyTextColor replaces the styled value.
        keyTextColor = a.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);
        if (ThemeUtils.isThemeApplied(getContext())) {
            keyTextColor = ThemeUtils.getThemeColor(getContext(),
                    ThemeUtils.getCurrentThemeId(getContext()), "keyTextColor");
        }
        a.recycle();
        TypedArray keyboardStyle = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        // Used by applyBackground whenever no theme is applied. It is 0 if the style lacks the
        // attribute.
        backgroundResId = keyboardStyle.getResourceId(R.styleable.KeyboardView_functionalKeyBackground, 0);
        keyboardStyle.recycle();
        // Must run in the constructor, because onFinishInflate creates the adapter whose getCount
        // and getIconDrawable read these lists.
        loadCategories();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        // Wires the pager, the tab indicator, the two hint panels and the add button to the views
        // inflated from the layout.
        super.onFinishInflate();
        viewPager = (ViewPager) findViewById(R.id.emoji_pager);
        // Keeps as few off-screen category pages alive as the pager allows, and disables the
        // drawing cache, to limit memory held by the emoji grids.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_NO_CACHE);
        emojiPagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(emojiPagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        // The indicator takes over the pager's page-change callbacks, so this view registers
        // through the indicator to receive onPageSelected.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setUseIconIndicator(true);

        // getRecentEmojis also flushes pending emojis and saves them. With no recents the panel
        // opens on page 1, the first real category, instead of the empty recents page.
        if (recentManager.getRecentEmojis().isEmpty()) {
            currentPage = 1;
            viewPager.setCurrentItem(currentPage);
        }

        twitterPrompt = findViewById(R.id.tw_emoji_hint);
        twitterOkButton = (Button) findViewById(R.id.tw_ok_btn);
        twitterOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the style package is missing, the OK button opens its store listing.
                // Otherwise it opens the setup activity. Either way the prompt preference is set
                // to true, so the hint is not shown again.
                if (!isPackageInstalled(getContext(), "com.emojifamily.emoji.keyboard.font.twitteremoji")) {
                    AppMarketHelper.openUrl(getContext(), "market://details?id=com.emojifamily.emoji.keyboard.font.twitteremoji");
                } else {
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    intent.putExtra("from_TopMenu_emoji", true);
                    // startActivity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_twitter_emoji_prompt", true).apply();
                }
                twitterPrompt.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_twitter_emoji_prompt", true).apply();
            }
        });
        twitterBackButton = (ImageView) findViewById(R.id.tw_back_btn);
        twitterBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with the back button also records the prompt as answered, which has
                // the same lasting effect as pressing OK.
                twitterPrompt.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_twitter_emoji_prompt", true).apply();
            }
        });
        emojiOnePrompt = findViewById(R.id.emojione_emoji_hint);
        emojiOneOkButton = (Button) findViewById(R.id.emojione_ok_btn);
        emojiOneOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the twitterOkButton handler, but for the colour style package and its
                // own prompt preference.
                if (!isPackageInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.coloremoji")) {
                    AppMarketHelper.openUrl(getContext(), "market://details?id=com.emojifamily.emoji.keyboard.style.coloremoji");
                } else {
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    intent.putExtra("from_TopMenu_emoji", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_emojione_color_emoji_prompt", true).apply();
                }
                emojiOnePrompt.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_emojione_color_emoji_prompt", true).apply();
            }
        });
        emojiOneBackButton = (ImageView) findViewById(R.id.emojione_back_btn);
        emojiOneBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiOnePrompt.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_emojione_color_emoji_prompt", true).apply();
            }
        });
        // At most one hint is visible. The emojiOnePrompt is only considered once the
        // twitterPrompt has been answered or its package is installed.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_twitter_emoji_prompt", false)
                && !isPackageInstalled(getContext(), "com.emojifamily.emoji.keyboard.font.twitteremoji")) {
            twitterPrompt.setVisibility(View.VISIBLE);
        } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_emojione_color_emoji_prompt", false)
                && !isPackageInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.coloremoji")) {
            emojiOnePrompt.setVisibility(View.VISIBLE);
        } else {
            twitterPrompt.setVisibility(View.GONE);
            emojiOnePrompt.setVisibility(View.GONE);
        }

        // Opens the setup activity with from_emoji_view set, so that activity can tell it was
        // reached from this panel.
        addButton = (ImageView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_emoji_view", true);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The style is stored as a string preference and parsed to an int. It defaults to "2" on
     * KitKat and later, and to "0" before that.
     */
    private int getCurrentEmojiStyle() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));
    }

    /**
     * Chooses the package whose resources hold the category and icon name arrays, then resolves
     * each category array by name from that package. If either name array comes back null, the
     * bundled arrays for that list are used instead.
     */
    private void loadCategories() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String pkgName = context.getPackageName();
        String categoryIdentifier = "emoji_category_name";
        String categoryIdIdentifier = "emoji_category_icons";
        // Style 0 appends "_six" to both identifiers, giving "emoji_category_name_six", and reads
        // from this app. Style 1 reads from this app. Styles 3 and 5 switch packages only when the
        // stored style version is above 27 or 16. Style 4 always switches. Any other style keeps
        // this app with the plain identifiers.
        switch (getCurrentEmojiStyle()) {
            case 0:
                categoryIdentifier += "_six";
                categoryIdIdentifier += "_six";
                // falls through
            case 1:
                pkgName = context.getPackageName();
                break;
            case 3:
                if (sp.getInt("kbd_emoji_twitter_style_version", 0) > 27) {
                    pkgName = "com.emojifamily.emoji.keyboard.font.twitteremoji";
                }
                break;
            case 4:
                pkgName = "com.emojifamily.emoji.keyboard.style.happyemoji";
                break;
            case 5:
                if (sp.getInt("kbd_emoji_one_style_version", 0) > 16) {
                    pkgName = "com.emojifamily.emoji.keyboard.style.coloremoji";
                }
                break;
            default:
                break;
        }

        // The name array lists further array identifiers. Each of these is looked up in the same
        // package to get one category's emoji strings.
        String[] emojiCategoryNameRes = ThemeUtils.getPackageStringArray(getContext(), pkgName, categoryIdentifier);
        String[] emojiCategoryIconRes = ThemeUtils.getPackageStringArray(getContext(), pkgName, categoryIdIdentifier);
        if (emojiCategoryNameRes != null) {
            for (String emojiCategoryName : emojiCategoryNameRes) {
                String[] emojiCategory = ThemeUtils.getPackageStringArray(getContext(), pkgName, emojiCategoryName);
                categoryEmojis.add(emojiCategory);
            }
        } else {
            for (int categoryResId : categoryArrayResIds) {
                String[] emojiCategory = getResources().getStringArray(categoryResId);
                categoryEmojis.add(emojiCategory);
            }
        }

        if (emojiCategoryIconRes != null) {
            for (String iconResId : emojiCategoryIconRes) {
                // Icon names are resolved as drawables in the chosen package, in the same order as
                // the tab positions.
                Drawable categoryIcon = ThemeUtils.getThemeDrawable(getContext(), pkgName, iconResId);
                categoryIcons.add(categoryIcon);
            }
        } else {
            for (int resId : categoryIconResIds) {
                Drawable categoryIcon = getResources().getDrawable(resId);
                categoryIcons.add(categoryIcon);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Each visibility change re-evaluates which hint to show with the same precedence as
        // onFinishInflate. Showing a hint stamps the current time, which holds back the app
        // promotion.
        super.onVisibilityChanged(changedView, visibility);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.getBoolean("prefs_twitter_emoji_prompt", false)
                && !isPackageInstalled(getContext(), "com.emojifamily.emoji.keyboard.font.twitteremoji")) {
            twitterPrompt.setVisibility(View.VISIBLE);
            sp.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
        } else if (!sp.getBoolean("prefs_emojione_color_emoji_prompt", false)
                && !isPackageInstalled(getContext(), "com.emojifamily.emoji.keyboard.style.coloremoji")) {
            emojiOnePrompt.setVisibility(View.VISIBLE);
            sp.edit().putLong("prefs_popup_prompt_recent_time", System.currentTimeMillis()).apply();
        } else {
            twitterPrompt.setVisibility(View.GONE);
            emojiOnePrompt.setVisibility(View.GONE);
            // -1 when no hint was ever shown, so the elapsed time is the current epoch millis,
            // which is far above one day.
            long lastShowTime = sp.getLong("prefs_popup_prompt_recent_time", -1L);
            // The promotion is attempted only for a focused, visible panel when at least one day
            // (86,400,000 ms) has passed since the last hint, promotion is turned on, and it has
            // not yet shown here. The stored flag is set to whatever showPromotionIfEligible
            // returns. The cast requires keyboardListener to be a LatinIME.
            if (hasFocus() && visibility == View.VISIBLE && System.currentTimeMillis() - lastShowTime >= 24 * 60 * 60 * 1000
                    && sp.getBoolean("pref_app_promotion_turn_on", false)
                    && !sp.getBoolean("pref_app_promotion_show_in_emoji", false)) {
                sp.edit().putBoolean("pref_app_promotion_show_in_emoji",
                        PromotionUtils.showPromotionIfEligible((LatinIME) keyboardListener, false)).apply();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are overridden. The panel is sized to the keyboard plus the
        // suggestion strip, so it covers the same area as the normal keyboard.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Resources res = getContext().getResources();
        final int width = KeyboardDimens.getKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        final int keyboardHeight = KeyboardDimens.getKeyboardHeight(res);
        // For example, with a keyboard 600 px high, a strip of 120 px and no padding, the measured
        // height is 720 px.
        final int height = keyboardHeight + res.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer key code react. The press, code input and release
        // calls simulate one full key stroke, with -1 passed for both coordinates.
        if (v.getTag() instanceof Integer) {
            final int code = (Integer) v.getTag();
            keyboardListener.onPressKey(code, 0, true);
            keyboardListener.onCodeInput(code, -1, -1);
            keyboardListener.onReleaseKey(code, false);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Each page change flushes pending recents into preferences, so the recents page rebuilt
        // below sees them.
        if (recentManager != null) {
            recentManager.saveRecentEmojis();
        }
        // Pages are found by id, because instantiateItem sets each page's id to its position.
        // currentPage is left unchanged when that page is not attached.
        EmojiPageView v = (EmojiPageView) viewPager.findViewById(i);
        if (v != null) {
            this.currentPage = i;
        }
        if (i == 0) {
            updateRecentPromotion();
            // The grid is rebuilt only for an attached recents page (pageType 0) that has a
            // manager.
            if (v == null || v.pageType != 0 || v.recentManager == null) return;

            // need to reload recent emoji
            ArrayList<String> emojis = v.recentManager.getRecentEmojis();
            String[] recentEmojiArray = new String[emojis.size()];
            recentEmojiArray = emojis.toArray(recentEmojiArray);
            // A fresh adapter is built from the current snapshot, so emojis used on other pages
            // appear here.
            v.gridView.setAdapter(v.new EmojiAdapter(recentEmojiArray));
            // recentScrollView is shown only when there are no recent emojis, and hidden
            // otherwise.
            if (emojis.size() == 0) {
                v.recentScrollView.setVisibility(View.VISIBLE);
            } else {
                v.recentScrollView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Keeps the most recently used emojis and stores them in the shared preferences.
     */
    public final class RecentManager {

        /**
         * The application context is stored so the manager keeps no reference to the view's
         * context.
         */
        private Context appContext;
        /**
         * Ordered newest first for entries added with evict set, and capped at 35 entries by
         * addRecentEmoji.
         */
        private ArrayDeque<String> recentEmojis = new ArrayDeque<String>();
        /**
         * Queued emojis move to the front of recentEmojis on the next saveRecentEmojis, one at a
         * time from the head of the queue.
         */
        ArrayDeque<String> pendingEmojis = new ArrayDeque<String>();
        /**
         * Guards both deques. addRecentEmoji re-enters it from saveRecentEmojis, which works
         * because Java monitors are reentrant.
         */
        final Object lock = new Object();

        public RecentManager(Context context) {
            appContext = context.getApplicationContext();
            loadRecentEmojis();
        }

        /**
         * A non-empty "emoji_recent_keys" list takes precedence. It is parsed, converted, appended
         * in order, and the key is then cleared, so later loads read the JSON in
         * "prefs_recent_emojis". The converted list is written back only on the next save.
         */
        private void loadRecentEmojis() {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            EmojiManager emojiManager = EmojiManager.getInstance(appContext);
            String recentEmojiTransfer = sp.getString("emoji_recent_keys", "");
            if (!TextUtils.isEmpty(recentEmojiTransfer)) {
                for (Object object : ListUtils.parseList(recentEmojiTransfer)) {
                    if (object instanceof String) {
                        // String entries are mapped through emojiLookup when a match exists, and
                        // otherwise kept unchanged.
                        String hex = emojiManager.emojiLookup.get(String.valueOf(object));
                        if (hex == null) {
                            addRecentEmoji(String.valueOf(object), false);
                        } else {
                            addRecentEmoji(hex, false);
                        }
                    } else if (object instanceof Integer) {
                        // Integer entries become lowercase hex, so 128512 becomes "1f600".
                        addRecentEmoji(Integer.toHexString((Integer) object), false);
                    }
                }
                sp.edit().putString("emoji_recent_keys", "").apply();
            } else {
                String recentEmojis = sp.getString("prefs_recent_emojis", "");
                if (!TextUtils.isEmpty(recentEmojis)) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic ArrayDeque<String> type for Gson. The parsed
                    // deque replaces the field outright, without the 35-entry trim.
                    this.recentEmojis = gson.fromJson(recentEmojis, new TypeToken<ArrayDeque<String>>() {
                    }.getType());
                }
            }
        }

        /**
         * Flushes and persists first, then returns a copy, so callers can modify the result
         * without affecting the manager.
         */
        public final ArrayList<String> getRecentEmojis() {
            saveRecentEmojis();
            ArrayList<String> recents = new ArrayList<String>();
            for (String emoji : recentEmojis) {
                recents.add(emoji);
            }
            return recents;
        }

        /**
         * Pending entries are polled oldest first and each is pushed to the front, so with pending
         * [A, B] the deque begins B, A. The whole deque is then saved as JSON.
         */
        public final void saveRecentEmojis() {
            synchronized (lock) {
                while (!pendingEmojis.isEmpty()) {
                    addRecentEmoji(pendingEmojis.pollFirst(), true);
                }
                Gson gson = new Gson();
                String recentsJson = gson.toJson(recentEmojis);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                prefs.edit().putString("prefs_recent_emojis", recentsJson).apply();
            }
        }

        /**
         * Removes every existing copy before inserting, so each emoji appears at most once. Null
         * is ignored. For example, [X, Y, Z] with Y added and evict set becomes [Y, X, Z]. Without
         * evict, Y is appended at the end instead.
         */
        final void addRecentEmoji(String emoji, boolean evict) {
            if (emoji == null) return;

            synchronized (lock) {
                while (recentEmojis.remove(emoji)) {
                    // remove every earlier occurrence
                }
                if (evict) {
                    recentEmojis.addFirst(emoji);
                } else {
                    recentEmojis.addLast(emoji);
                }
                // Trims from the tail, so once the deque holds more than 35 entries the oldest or
                // last-appended ones are dropped.
                while (recentEmojis.size() > 35) {
                    recentEmojis.removeLast();
                }
            }
        }
    }

    /**
     * Adapter that creates one EmojiPageView per category tab.
     */

    final class EmojiPagerAdapter extends PagerAdapter implements IconPagerDrawableAdapter {

        @Override
        public Drawable getIconDrawable(int pos) {
            // The indicator draws tabs from these drawables. getIconResId returns 0 because icons
            // may come from another package.
            return categoryIcons.get(pos);
        }

        @Override
        public int getIconResId(int pos) {
            return 0;
        }

        @Override
        public int getCount() {
            // The page count follows the loaded categories, including the recents page at position
            // 0.
            return categoryEmojis.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == obj;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Tabs show icons only, so titles are empty.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmojiPageView pageView;
            // The recents page binds the promotion views into this view's fields.
            // updateRecentPromotion relies on those fields, so page 0 must be created before it
            // runs.
            if (position == 0) {
                pageView = (EmojiPageView) LayoutInflater.from(container.getContext()).inflate(R.layout.emoji_page_recent, container, false);
                downloadEmojiView = pageView.findViewById(R.id.download_emoji_view);
                downloadCuteView = pageView.findViewById(R.id.download_cute);
                downloadColorView = pageView.findViewById(R.id.download_color);
                applyBackground(downloadCuteView);
                applyBackground(downloadColorView);
                cuteEmojiTitle = (TextView) pageView.findViewById(R.id.tv_cute_emoji);
                colorEmojiTitle = (TextView) pageView.findViewById(R.id.tv_color_emoji);
                cuteEmojiTitle.setTextColor(keyTextColor);
                colorEmojiTitle.setTextColor(keyTextColor);
                cuteEmojiImage = (ImageView) pageView.findViewById(R.id.image_cute);
                colorEmojiImage = (ImageView) pageView.findViewById(R.id.image_color);
                updateRecentPromotion();
                // Page type 0 marks the recents layout, which onPageSelected checks before
                // reloading. Other pages use type 1.
                pageView.setPageType(0);
            } else {
                pageView = (EmojiPageView) LayoutInflater.from(container.getContext()).inflate(R.layout.emoji_page, container, false);
                pageView.setPageType(1);
            }
            pageView.setKeyboardActionListener(keyboardListener);
            pageView.setRecentManager(recentManager);
            // Position 0 receives the bundled or packaged recents array here. onPageSelected later
            // replaces it with live recents.
            pageView.setEmojiArray(categoryEmojis.get(position));
            // The id equals the position, which lets onPageSelected find the page with
            // findViewById.
            pageView.setId(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page view. The shared recentManager and listener stay with this
            // view.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    ViewPager viewPager;
    EmojiPagerAdapter emojiPagerAdapter;
    TabPageIndicator tabIndicator;

    /**
     * Receives simulated key strokes from onClick and is passed to every page.
     */
    KeyboardActionListener keyboardListener;
    private ImageView addButton;

    /**
     * The two hint panels are chosen by onFinishInflate and onVisibilityChanged. At most one of
     * them is shown at a time.
     */
    private View twitterPrompt;
    private View emojiOnePrompt;
    private ImageView twitterBackButton;
    private ImageView emojiOneBackButton;
    private Button twitterOkButton;
    private Button emojiOneOkButton;
    private View downloadEmojiView;
    private View downloadCuteView;
    private View downloadColorView;
    private TextView cuteEmojiTitle;
    private TextView colorEmojiTitle;
    private ImageView cuteEmojiImage;
    private ImageView colorEmojiImage;
    /**
     * Created in the constructor and shared with every page.
     */
    private RecentManager recentManager = null;

    int selectedIndex = 0;
    private int keyTextColor;
    /**
     * The context passed to the constructor, used for preferences, activity launches and Glide.
     */
    private Context context;
    private final int backgroundResId;
    /**
     * Starts at 0, is set to 1 when there are no recents, and follows onPageSelected for pages
     * that are attached.
     */
    private int currentPage = 0;

    /**
     * getPackageInfo throws when the package is absent. Any exception is printed and counts as not
     * installed.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * Returns -1 when the lookup fails. Any non-negative advertised version then compares as
     * newer.
     */
    private static int getVersionCode(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        int version = -1;
        try {
            version = packageManager.getPackageInfo(packagename, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * When a theme is applied, its background is used, set with setBackground on Jelly Bean and
     * later or setBackgroundDrawable before that. Otherwise the style's functional key background
     * is used.
     */
    final void applyBackground(View keyIcon) {
        if (ThemeUtils.isThemeApplied(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                keyIcon.setBackground(ThemeDrawables.getThemedBackground(getContext()));
            } else {
                keyIcon.setBackgroundDrawable(ThemeDrawables.getThemedBackground(getContext()));
            }
        } else {
            keyIcon.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Fills the recents page's two promotion tiles from the JSON app list in preferences, or hides
     * the whole area when premium is unlocked or nothing qualifies.
     */
    private void updateRecentPromotion() {
        if (BillingUtils.isPremiumUnlocked(context)) {
            downloadEmojiView.setVisibility(View.GONE);
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        EmojiPromApps promApps = null;
        try {
            // Malformed JSON is caught and leaves promApps null, which hides the area below.
            promApps = gson.fromJson(sp.getString("pref_emoji_recent_tab_app_list", ""), EmojiPromApps.class);
        } catch (Exception e) {
           e.printStackTrace();
        }
        List<EmojiPromApps.AppInfo> appInfos = new ArrayList<EmojiPromApps.AppInfo>();
        String myPkgName = context.getPackageName();
        // This app's own entry qualifies only when its listed version is newer than the installed
        // one. Any other entry qualifies only when its package is not installed. For example, with
        // [own "120" against installed 118, B installed, C missing], the tiles show own and C.
        if (promApps != null && promApps.applist != null) {
            for (int i = 0; i < promApps.applist.size(); ++i) {
                final EmojiPromApps.AppInfo appInfo = promApps.applist.get(i);
                if (TextUtils.equals(myPkgName, appInfo.package_name)) {
                    try {
                        // A non-numeric version throws, is logged, and the entry is skipped.
                        if (Integer.valueOf(appInfo.version) > getVersionCode(context, appInfo.package_name)) {
                            appInfos.add(appInfo);
                        }
                    } catch (Exception e) {
                        Log.e("EmojiView", e.getMessage());
                    }
                } else if (!isPackageInstalled(context, appInfo.package_name)) {
                    appInfos.add(appInfo);
                }
                // Stops scanning once two candidates are collected, one for each tile.
                if (appInfos.size() > 1) break;
            }
            int size = appInfos.size();
            if (size > 0) {
                downloadEmojiView.setVisibility(View.VISIBLE);
                // The first candidate fills the cute tile. Its icon falls back to the default
                // image while loading or on error.
                final EmojiPromApps.AppInfo first = appInfos.get(0);
                cuteEmojiTitle.setText(first.title);
                Glide.with(context).load(first.icon)
                        .placeholder(R.drawable.recent_recom_default_icon)
                        .error(R.drawable.recent_recom_default_icon)
                        .into(cuteEmojiImage);

                downloadCuteView.setVisibility(View.VISIBLE);
                // Entries whose url equals "FAN", ignoring case, get no click listener. Other
                // entries open their url and log a "recent_" event named after the package.
                if (!first.url.equalsIgnoreCase("FAN")) {
                    cuteEmojiTitle.setText(first.title);
                    downloadCuteView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppMarketHelper.openUrl(getContext(), first.url);
                            if (keyboardListener instanceof LatinIME) {
                                EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "recent_" + first.package_name);
                            }
                        }
                    });
                }
            } else {
                downloadEmojiView.setVisibility(View.GONE);
            }
            // The second candidate fills the colour tile in the same way. With only one candidate,
            // that tile is hidden.
            if (size > 1) {
                final EmojiPromApps.AppInfo second = appInfos.get(1);
                Glide.with(context).load(second.icon)
                        .placeholder(R.drawable.recent_recom_default_icon)
                        .error(R.drawable.recent_recom_default_icon)
                        .into(colorEmojiImage);

                downloadColorView.setVisibility(View.VISIBLE);
                colorEmojiTitle.setText(second.title);
                if (!second.url.equalsIgnoreCase("FAN")) {
                    colorEmojiTitle.setText(second.title);
                    downloadColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppMarketHelper.openUrl(getContext(), second.url);
                            if (keyboardListener instanceof LatinIME) {
                                EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "recent_" + second.package_name);
                            }
                        }
                    });
                }
            } else {
                downloadColorView.setVisibility(View.GONE);
            }
        } else {
            // Without a parsed app list, the whole promotion area stays hidden.
            downloadEmojiView.setVisibility(View.GONE);
        }
    }
}
