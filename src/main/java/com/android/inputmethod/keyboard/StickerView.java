/*
 * Hosts the sticker keyboard: a tabbed pager of sticker pages sized to cover the keyboard and
 * suggestion strip, plus an add button that opens the sticker setup screen. loadTabs builds the
 * page list from preferences in a fixed order (recent tab, the app's local stickers, each
 * installed sticker pack, then a download tab per online pack that is not installed) with a
 * matching icon per page. StickerPagerAdapter turns the local entries into StickerPageView pages
 * and the download tabs into StickerOnlinePageView pages. RecentStickerManager keeps the recent
 * list in memory and in preferences and is shared by every page; page changes flush its queued
 * entries.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.entity.StickerList;
import com.miriria.promotion.entity.StickerTabInFo;
import com.miriria.widget.pageindicator.ExpandedTabPageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StickerView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = StickerView.class.getSimpleName();
    public ViewPager viewPager;
    public StickerPagerAdapter pagerAdapter;
    public ExpandedTabPageIndicator tabIndicator;
    /**
     * Local pages in tab order; the same list object is handed to the pager adapter, so loadTabs
     * refills what the adapter reads.
     */
    public List<StickerInfo> stickerInfos;
    /**
     * One icon per page, local pages first and then download tabs, so index i is the icon of page
     * i.
     */
    private List<Drawable> tabIcons;
    KeyboardActionListener keyboardListener;
    private RecentStickerManager recentManager;
    private Context context;
    private ImageView addButton;
    /**
     * Online packs whose package is not installed; their pages follow all entries of stickerInfos.
     */
    private List<StickerTabInFo> downloadTabs;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Created in the constructor so onFinishInflate can already read the recent list.
        recentManager = new RecentStickerManager(context);
    }

    /**
     * Parses the installed-pack list stored as JSON; returns null when the preference is empty or
     * fails to parse, which loadTabs treats as no packs.
     */
    private List<StickerInfo> getStickers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String json = prefs.getString("pref_sticker_installed_list", "");
        List<StickerInfo> infos = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type type = new com.google.gson.reflect.TypeToken<List<StickerInfo>>() {
                }.getType();
                infos = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infos;
    }

    /**
     * Reads the cached online catalogue and returns its tab list; gives null on an empty
     * preference, a null parse result or any exception, which is dropped silently.
     */
    private List<StickerTabInFo> getStickerTabList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        List<StickerTabInFo> infos = null;
        String json = prefs.getString("pref_online_sticker_info_cache", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type type = new com.google.gson.reflect.TypeToken<StickerList>() {
                }.getType();
                StickerList list = gson.fromJson(json, type);
                if (list != null) {
                    infos = list.getSticker_tab_list();
                }
            } catch (Exception e) {
            }
        }
        return infos;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tabs must be loaded before the adapter is built, since getCount and getIcon read
        // stickerInfos, tabIcons and downloadTabs.
        loadTabs();
        viewPager = (ViewPager) findViewById(R.id.sticker_pager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_NO_CACHE);
        pagerAdapter = new StickerPagerAdapter(stickerInfos);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (ExpandedTabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        List<String> recent = recentManager.getRecent();
        // Without recent stickers, open the local sticker tab instead
        if (recent.isEmpty()) {
            // Index 1 is the local tab because loadTabs adds the recent entry first and the local
            // entry second.
            viewPager.setCurrentItem(1);
        }
        addButton = (ImageView) findViewById(R.id.add_btn);


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                (getContext());
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KKEmojiSetupActivity.class);
                // NEW_TASK is required to start an activity from a context that is not an
                // Activity, such as the input method's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_sticker_view", true);
                getContext().startActivity(intent);
                // Tapping clears the "updated" flag along with the highlighted icon that
                // onVisibilityChanged shows while the flag is set.
                addButton.setImageResource(R.drawable.art_plus_bg);
                prefs.edit().putBoolean("pref_online_sticker_updated", false)
                        .apply();
                // Logging needs the LatinIME listener for its Application and is skipped while
                // none is set.
                if (keyboardListener != null) {
                    EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(),
                            "Sticker_View_Add_Btn");
                }
            }
        });
    }

    /**
     * Rebuilds all three lists from scratch on each call, keeping them index-aligned: recent at 0,
     * local at 1, then installed packs, then download tabs. For example 3 installed packs and 2
     * uninstalled online packs give 5 entries in stickerInfos, 2 in downloadTabs and 7 icons.
     */
    public void loadTabs() {
        if (stickerInfos == null) {
            stickerInfos = new ArrayList<>();
        }
        if (tabIcons == null) {
            tabIcons = new ArrayList<>();
        }
        if (downloadTabs == null) {
            downloadTabs = new ArrayList<>();
        }

        stickerInfos.clear();
        tabIcons.clear();
        downloadTabs.clear();

        StickerInfo recentInfo = new StickerInfo();
        // The empty title is what StickerPageView uses to recognise the recent page.
        recentInfo.setTitle("");
        tabIcons.add(getResources().getDrawable(R.drawable.ic_emoji_recent_light));
        recentInfo.setPackage_name("");
        stickerInfos.add(recentInfo);

        StickerInfo defaultInfo = new StickerInfo();
        defaultInfo.setTitle(getContext().getString(R.string.local_sticker_name));
        tabIcons.add(ThemeUtils.getThemeDrawable(getContext(),
                getContext().getPackageName(), "ic_keyboard_sticker_tab_light"));
        defaultInfo.setPackage_name(getContext().getPackageName());
        stickerInfos.add(defaultInfo);
        List<StickerInfo> stickers = getStickers();
        if (stickers != null) {
            // Each installed pack gets its own themed tab icon when it ships one, else the app's
            // default sticker tab icon, so one icon is added per pack either way.
            for (StickerInfo info : stickers) {
                Drawable drawable = ThemeUtils.getThemeDrawable(getContext(),
                        info.getPackage_name(), "ic_keyboard_sticker_tab_light");
                if (drawable != null) {
                    tabIcons.add(drawable);
                } else {
                    tabIcons.add(ThemeUtils.getThemeDrawable(getContext(),
                            getContext().getPackageName(), "ic_keyboard_default_sticker_tab_light"));
                }
            }
            stickerInfos.addAll(stickers);
        }

        List<StickerTabInFo> tabList = getStickerTabList();
        if (tabList != null) {
            // Online sticker packs not yet installed get a download tab
            for (StickerTabInFo info : tabList) {
                // Only online packs whose package is not installed become download tabs; installed
                // ones are skipped here.
                if (!PromotionUtils.isPackageInstalled(getContext(), info.getPackage_name())) {
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable
                            .ic_keyboard_default_sticker_download_tab_light);
                    tabIcons.add(defaultDrawable);
                    downloadTabs.add(info);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext
                ());
        // A set flag marks new online stickers: the add button switches to its highlighted image
        // and shakes; otherwise it shows the plain image.
        boolean show = preferences.getBoolean("pref_online_sticker_updated", false);
        if (show) {
            addButton.setImageResource(R.drawable.art_plus_new_bg);
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x_slow);
            if (shake != null) {
                addButton.startAnimation(shake);
            }
        } else {
            addButton.setImageResource(R.drawable.art_plus_bg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the measured size with the keyboard's width, and the keyboard's height plus the
        // suggestion strip's, each with this view's padding, so the view fills keyboard and strip;
        // the parent's measure specs do not affect the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources res = getContext().getResources();
        int width = KeyboardDimens.getKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        int height = KeyboardDimens.getKeyboardHeight(res)
                + res.getDimensionPixelSize(R.dimen.suggestions_strip_height)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saving first moves stickers tapped on the recent page from the queue into the list and
        // preferences before any page reloads.
        if (recentManager != null) {
            recentManager.saveRecent();
        }
        // Pages are found by id because instantiateItem sets each local page's id to its position;
        // a page not currently present gives null and is skipped.
        final StickerPageView view = (StickerPageView) viewPager.findViewById(position);
        if (view != null) {
            view.loadStickers();
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer key code act; the code goes to the listener as a full
        // press, input and release sequence.
        if (v.getTag() instanceof Integer) {
            int keyCode = (int) v.getTag();
            keyboardListener.onPressKey(keyCode, 0, true);
            keyboardListener.onCodeInput(keyCode, -1, -1);
            keyboardListener.onReleaseKey(keyCode, false);
        }
    }

    /**
     * Positions below pageInfos.size() are local sticker pages; the rest are download pages
     * indexed by position minus that size. With 5 local pages and 2 download tabs, getCount is 7
     * and position 6 shows downloadTabs.get(1).
     */
    public final class StickerPagerAdapter extends PagerAdapter implements
            ExpandedTabPageIndicator.IconPagerAdapter {
        private List<StickerInfo> pageInfos;

        public StickerPagerAdapter(List<StickerInfo> pageInfos) {
            this.pageInfos = pageInfos;
        }

        @Override
        public Drawable getIcon(int index) {
            return tabIcons.get(index);
        }

        @Override
        public int getCount() {
            // An empty or null pageInfos gives zero pages even when download tabs exist.
            return pageInfos == null || pageInfos.isEmpty() ? 0 : pageInfos.size() + downloadTabs
                    .size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches them.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position < getCount() - downloadTabs.size()) {
                StickerPageView pageView = (StickerPageView) LayoutInflater.from(getContext())
                        .inflate(R.layout.sticker_page, container, false);
                view = pageView;
                // The page id is its position so onPageSelected can find it
                view.setId(position);
                pageView.setKeyboardActionListener(keyboardListener);
                pageView.setRecentManager(recentManager);
                // Title and package tell the page whether it is the recent page and which
                // package's assets to list.
                pageView.setStickerTab(pageInfos.get(position).getTitle());
                pageView.setStickerPkg(pageInfos.get(position).getPackage_name());
                container.addView(view);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout
                        .sticker_online_page, container, false);
                StickerOnlinePageView onlinePageView = (StickerOnlinePageView) view;
                int index = position - (pageInfos.size());
                onlinePageView.setPlayUrl(downloadTabs.get(index).getPlay_url());
                onlinePageView.setImageUrl(downloadTabs.get(index).getImg_url());
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and re-create all pages, so a
            // rebuilt tab list is not shown with stale pages.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


    /**
     * Keeps up to 18 recent stickers as "package:asset" strings, newest first, mirrored in
     * preferences as one comma-separated string. Taps on the recent page wait in pendingStickers
     * until saveRecent applies them; other taps go straight into the deque.
     */
    public static final class RecentStickerManager {
        public static final String PREF_RECENT_STICKERS = "prefs_recent_stickers";
        private static final int MAX_RECENT_STICKER_COUNT = 18;
        private final ArrayDeque<String> recentStickers = new ArrayDeque<>();
        /**
         * Filled by StickerPageView while the recent page is shown and emptied by saveRecent, both
         * while holding lock.
         */
        final ArrayDeque<String> pendingStickers = new ArrayDeque<>();
        final Object lock = new Object();
        private Context context;

        public RecentStickerManager(Context context) {

            // Holds the application context, which every method uses to reach the default
            // preferences.
            this.context = context.getApplicationContext();
            loadRecent();
        }

        /**
         * Replaces the in-memory list with the stored one, appending tokens in stored order so the
         * newest stays first; "p:a.png,p:b.png" gives [p:a.png, p:b.png]. A duplicate token keeps
         * only its last position, and more than 18 entries are cut from the end.
         */
        public final void loadRecent() {
            if (!recentStickers.isEmpty()) {
                recentStickers.clear();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String recentsString = prefs.getString(PREF_RECENT_STICKERS, "");
            StringTokenizer tokenizer = new StringTokenizer(recentsString, ",");
            while (tokenizer.hasMoreTokens()) {
                String nextEntry = tokenizer.nextToken();
                addRecent(nextEntry, false);
            }
        }

        public final ArrayList<String> getRecent() {
            // Flushes pending entries first so the copy includes them; callers get a new list they
            // may change freely.
            saveRecent();
            ArrayList<String> recents = new ArrayList<>();
            for (String s : recentStickers) {
                recents.add(s);
            }
            return recents;
        }

        /**
         * Each pending entry moves to the front in queued order, so the last one tapped ends up
         * newest; addRecent takes the same lock again, which Java monitors allow. Then the whole
         * deque is written back, e.g. [p:b.png, p:a.png] becomes "p:b.png,p:a.png", and an empty
         * deque stores an empty string.
         */
        public final void saveRecent() {
            synchronized (lock) {
                while (!pendingStickers.isEmpty()) {
                    String pendingSticker = pendingStickers.pollFirst();
                    addRecent(pendingSticker, true);
                }
                final StringBuilder builder = new StringBuilder();
                final int size = recentStickers.size();
                int index = 0;
                for (String sticker : recentStickers) {
                    builder.append(sticker);
                    if (index < size - 1) {
                        builder.append(",");
                    }
                    index++;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putString(PREF_RECENT_STICKERS, builder.toString()).apply();
            }
        }

        /**
         * Removes every copy of sticker first, so it appears once. atFront true puts it first as the
         * newest; false appends it. Overflow is cut from the end: with 18 entries, a new one
         * pushes out the oldest.
         */
        final void addRecent(final String sticker, boolean atFront) {
            // A null entry is ignored, since ArrayDeque does not accept null elements.
            if (sticker == null) return;
            synchronized (lock) {
                while (recentStickers.remove(sticker)) {
                }
                if (atFront) {
                    recentStickers.addFirst(sticker);
                } else {
                    recentStickers.addLast(sticker);
                }
                while (recentStickers.size() > MAX_RECENT_STICKER_COUNT) {
                    recentStickers.removeLast();
                }
            }
        }
    }
}
