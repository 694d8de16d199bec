/*
 * Hosts the keyboard's GIF panel: a ViewPager with one GifPageView per entry in categories, shown
 * under a tab indicator, plus a search button. Page 0 shows recent GIFs held by RecentGifManager.
 * The manager keeps at most 18 strings in order and saves them comma-joined to shared preferences,
 * and every page gets that manager and the key listener when the adapter creates it. Selecting a
 * page saves the recent list and asks that page to load. The panel sizes itself to the keyboard
 * plus the suggestion strip, and shows a pull-to-refresh hint each time it becomes visible until
 * the hint is tapped.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.miriria.widget.pageindicator.IconPagerAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class GifView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    TabPageIndicator tabIndicator;
    ViewPager pager;
    /**
     * Starts as the no-op listener. instantiateItem hands each page whichever listener is set at
     * that moment, and the search button casts it to LatinIME.
     */
    KeyboardActionListener keyboardListener = KeyboardActionListener.EMPTY_LISTENER;
    CategoryPagerAdapter pagerAdapter;
    private ImageView searchButton;

    private int selectedPage;
    private RecentGifManager recentManager = null;
    // The first page has an empty key and shows the recently used GIFs
    public static final String[] categories = {
            "",
            "Trend",
            "Emotions",
            "Actions",
            "Memes",
            "Sticker",
            "Gaming",
            "Decades",
            "Music",
            "Fashion",
            "Animals",
            "Food"
    };
    int pageIndex = 0;

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recentManager = new RecentGifManager(context);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) findViewById(R.id.gif_pager);
        // ViewPager raises a limit below 1 to 1, so the pages beside the current one are still
        // kept.
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(ViewPager.PERSISTENT_NO_CACHE);
        pagerAdapter = new CategoryPagerAdapter();
        pager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(this);
        // Without recent GIFs, start on the first category instead
        if (recentManager.getRecentGifs().isEmpty()) {
            selectedPage = 1;
            pager.setCurrentItem(selectedPage);
        }

        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KKEmojiSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_gifview_search", true);
                getContext().startActivity(intent);
                searchButton.setImageResource(R.drawable.ic_search_white_02);
                // Once tapped, this flag makes later inflations choose the plain icon below
                // instead of the new-marked one.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean
                        ("pref_search_to_gif_gallery", true).apply();
                // Precondition: keyboardListener must be the LatinIME service by the time of a
                // tap, or this cast throws.
                EventTracker.logEvent(((LatinIME)keyboardListener).getApplication(), "Search_to_Gif_Gallery");
            }
        });
        boolean isCheckedSearchToGifGallery =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_search_to_gif_gallery", false);
        if (!isCheckedSearchToGifGallery) {
            searchButton.setImageResource(R.drawable.ic_search_new_white_02);
        } else {
            searchButton.setImageResource(R.drawable.ic_search_white_02);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        // The parent's measure specs are overridden. Width is the keyboard width plus side
        // padding; height is the keyboard height plus the suggestion strip plus vertical padding.
        int w = KeyboardDimens.getKeyboardWidth(res);
        w += getPaddingLeft() + getPaddingRight();
        int h = KeyboardDimens.getKeyboardHeight(res);
        h += res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer act as keys. The code is sent as a full press, input
        // and release, with -1 coordinates.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int keyCode = (Integer) tag;
            keyboardListener.onPressKey(keyCode, 0, true);
            keyboardListener.onCodeInput(keyCode, -1, -1);
            keyboardListener.onReleaseKey(keyCode, false);
        }
    }
    @Override
    public void onPageScrolled(int position, float offset, int pixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int index) {
        if (recentManager != null) {
            // Saving on every page change puts queued recent GIFs in front before any page reads
            // the list.
            recentManager.persist();
        }
        // Pages carry their position as id, so this finds the page only if the adapter has already
        // created it.
        GifPageView pageView = (GifPageView) pager.findViewById(index);
        if (pageView != null) {
            selectedPage = index;
            pageView.loadGifs();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(getContext());
            // GifHintClickListener sets this flag when the hint is tapped. Until then the hint
            // shakes in each time the panel is shown.
            boolean hasPressed = prefs.getBoolean("pref_gif_pull_to_refresh_loading_hint", false);
            if (!hasPressed) {
                final View hintView = findViewById(R.id.gif_hint);
                Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y_slow);
                hintView.setVisibility(View.VISIBLE);
                hintView.startAnimation(shakeAnim);
                hintView.setOnClickListener(new GifHintClickListener(this));
            }
        }
    }

    public class RecentGifManager {
        /**
         * Newest first, at most 18 entries, no duplicates.
         */
        private final ArrayDeque<String> recentGifs = new ArrayDeque<String>();
        /**
         * GIFs waiting to be moved to the front on the next persist.
         */
        final ArrayDeque<String> pendingGifs = new ArrayDeque<String>();
        /**
         * Guards both deques. persist calls addRecent while holding it, which works because Java
         * monitors are reentrant.
         */
        final Object lock = new Object();
        private Context appContext;

        public RecentGifManager(Context context) {
            // Only the application context is kept, not the view's context.
            appContext = context.getApplicationContext();
            loadRecent();
        }

        private void loadRecent() {
            String prefString = PreferenceManager.getDefaultSharedPreferences(appContext).getString
                    ("prefs_recent_gifs", "");
            // The stored order is newest first, so appending each token with addLast rebuilds it
            // unchanged. An empty string yields no tokens.
            StringTokenizer tokenizer = new StringTokenizer(prefString, ",");
            while (tokenizer.hasMoreTokens()) {
                addRecent(tokenizer.nextToken(), false);
            }
        }

        public ArrayList<String> getRecentGifs() {
            // Flushes queued GIFs first, so the returned copy includes them. The caller gets a new
            // list, not the deque.
            persist();
            ArrayList<String> recentGifs = new ArrayList<String>();
            for (String gif : this.recentGifs) {
                recentGifs.add(gif);
            }
            return recentGifs;
        }

        public void persist() {
            synchronized (lock) {
                // Each queued GIF goes to the front in poll order, so with a queued before b, b
                // ends up first.
                while (!pendingGifs.isEmpty()) {
                    addRecent(pendingGifs.pollFirst(), true);
                }
                StringBuilder builder = new StringBuilder();
                int i = 0, nItems = recentGifs.size();
                for (String gif : recentGifs) {
                    builder.append(gif);
                    // The comma goes only between items: a, b and c give "a,b,c".
                    if (i++ < nItems - 1) {
                        builder.append(",");
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                        .putString("prefs_recent_gifs", builder.toString()).apply();
            }
        }

        final void addRecent(String gif, boolean forceMoveToFront) {
            if (gif == null) return;
            synchronized (lock) {
                // Removing every equal entry keeps the deque free of duplicates before the GIF is
                // added again.
                while (recentGifs.remove(gif)) {
                    // Keep removing any existing instances
                    // The only way the loop will exit is when remove returns false i.e.
                    // when there are no more instances of the gif that can be removed.
                }
                // Loading keeps file order by adding at the back; new uses jump to the front.
                if (forceMoveToFront) {
                    recentGifs.addFirst(gif);
                } else {
                    recentGifs.addLast(gif);
                }
                // Over 18, the oldest entries at the back are dropped: adding a 19th to the front
                // removes the last one.
                while (recentGifs.size() > 18) {
                    recentGifs.removeLast();
                }
            }
        }
    }

    final class CategoryPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getIconResId(int index) {
            // Only page 0 gets an icon; the rest return 0 and are labelled by getPageTitle.
            return index == 0 ? R.drawable.ic_emoji_recent_light : 0;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories[position];
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            GifPageView v = (GifPageView) LayoutInflater.from(pager.getContext()).inflate(
                    R.layout.gif_page, pager, false);
            v.setKeyboardActionListener(keyboardListener);
            // The category name becomes the page's key, so page 0 gets the empty key.
            v.setGifKey(categories[position]);
            // The id is the position, which onPageSelected uses to find this page.
            v.setId(position);
            v.setRecentManager(recentManager);
            pager.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            if (view instanceof View) {
                pager.removeView((View) view);
            }
        }

    }
}
