/*
 * Builds a paged symbol palette: a tab indicator over a ViewPager whose pages are grids of symbol
 * strings, with page 0 holding recently used symbols. Pages come from an encrypted raw JSON
 * resource read from this app's package and, when installed, from an optional add-on package. A
 * preview panel advertises the add-on while it is missing. Tapping a symbol sends its text to the
 * KeyboardActionListener and records it in RecentSymbols, which keeps at most 40 entries in shared
 * preferences. Taps made while the recent page itself is showing are queued and merged later by
 * flushRecentSymbols, so the visible grid does not reorder under the finger.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.widget.pageindicator.IconPagerAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides symbol palette like soft keyboard.
 */
public class SymbolView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, TabPageIndicator.OnTabReselectedListener {

    // Table of symbol icon IDs
    private static final int[] symbolIconIds = {
            R.drawable.ic_emoji_recent_light,
            R.drawable.ic_symbol_01_light,
            R.drawable.ic_symbol_02_light,
            R.drawable.ic_symbol_03_light,
            R.drawable.ic_symbol_04_light,
            R.drawable.ic_symbol_05_light,
            R.drawable.ic_symbol_06_light,
            R.drawable.ic_symbol_07_light
    };

    private final int keyBackgroundResId;
    private final int keyIconResId;
    /**
     * Color for symbol labels and the preview text. It is resolved from the style first, then
     * replaced by the applied theme's color, then by a custom color setting, so the last source
     * that applies wins.
     */
    private int keyTextColor;

    // index of the recent symbols page
    private static final int RECENTTAG = 0;
    // the limited recent symbol recording size
    private static final int RECENT_SYMBOL_LIMIT = 40;

    // Recent symbols
    private RecentSymbols recentSymbols = null;
    /**
     * Adapter of the recent page, kept so onPageSelected can hand it a fresh list. It stays null
     * until the pager instantiates page 0.
     */
    private SymbolGridAdapter recentAdapter = null;

    /**
     * Last selected pager position, so onPageSelected can ignore a repeat selection of the same
     * page.
     */
    private int currentPage = 0;
    /**
     * Page data in pager order: index 0 is the recent page, then pages from this package, then
     * add-on pages. loadSymbolPages rebuilds it in place.
     */
    private ArrayList<Symbol> symbolPages = null;

    /**
     * Receives typed symbols. The grid's click handler skips input while this is null.
     */
    KeyboardActionListener keyboardActionListener = null;

    // Views for symbol layout
    ViewPager keyboardPager;
    TabPageIndicator tabIndicator;
    // Symbol preview
    private View previewTitleView;
    private TextView previewText;
    private ImageView newPointView;

    // Cute symbol installed flag
    private boolean cuteSymbolInstalled;

    /**
     * Constructor context, used for preferences, package lookups and loading resources from other
     * packages.
     */
    private Context context;
    SymbolPagerAdapter pagerAdapter;
    TextView hintText;

    public SymbolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray keyboardViewAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        keyBackgroundResId = keyboardViewAttrs.getResourceId(R.styleable.KeyboardView_keyBackground, 0);
        keyIconResId = keyboardViewAttrs.getResourceId(R.styleable.KeyboardView_functionalKeyBackground, 0);
        keyboardViewAttrs.recycle();

        TypedArray keyAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        keyTextColor = keyAttrs.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);
        keyAttrs.recycle();

        // The theme color replaces the style color only when a theme is applied.
        if (ThemeUtils.isThemeApplied(getContext())) {
            keyTextColor = ThemeUtils.getThemeColor(getContext(),
                ThemeUtils.getCurrentThemeId(getContext()), "keyTextColor");
        }
        int customKeyTextColor =
                ColorSettingFragment.getColorSettingValue(getContext(),
                        "pref_theme_key_textcolor");
        // A custom color overrides both the style and the theme, but only when custom colors are
        // enabled and the stored value is not 16777215.
        if (ColorSettingFragment.isCustomColorEnable(getContext())
                && customKeyTextColor != 16777215) {
            keyTextColor = customKeyTextColor;
        }

        this.context = context;
        // Must exist before onFinishInflate, because loadSymbolPages reads the recent list from
        // it.
        recentSymbols = new RecentSymbols(context);
    }

    public SymbolView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onFinishInflate() {
        // Install state is cached so onVisibilityChanged can detect a change and rebuild the
        // pages.
        cuteSymbolInstalled = isCuteSymbolInstalled();
        // Must run before the adapter is created, since SymbolPagerAdapter.getCount reads
        // symbolPages.
        loadSymbolPages();
        keyboardPager = (ViewPager) findViewById(R.id.emoticons_keyboard_pager);
        keyboardPager.setOffscreenPageLimit(0);
        keyboardPager.setPersistentDrawingCache(ViewPager.PERSISTENT_NO_CACHE);
        tabIndicator = (TabPageIndicator) findViewById(R.id.emoticon_indicator);
        pagerAdapter = new SymbolPagerAdapter();
        tabIndicator.setTabTitleSize(18);
        keyboardPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(keyboardPager);
        tabIndicator.setOnTabReselectedListener(this);
        // Page changes are registered through the indicator rather than directly on the pager.
        tabIndicator.setOnPageChangeListener(this);

        previewTitleView = findViewById(R.id.preview_title);
        // Tapping the title swaps the pager for the preview text. It also stores a flag that stops
        // the title's shake animation and hides the new-point badge on later visibility changes.
        previewTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardPager.setVisibility(GONE);
                previewText.setVisibility(VISIBLE);
                newPointView.setVisibility(GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                        "pref_symbol_preview_notified_to_user", true).apply();
            }
        });
        previewText = (TextView) findViewById(R.id.preview_txt);
        // Tapping the preview text opens the add-on's store page through AppMarketHelper.
        previewText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMarketHelper.openUrl(context, "market://details?id=com.emojifamily.emoji.keyboard.symbol.cutesymbol");
            }
        });
        newPointView = (ImageView) findViewById(R.id.new_point);

        String symbolsPreview = "CLICK TO FREE DOWNLOAD\n\n" +
                "\u2192 \u21d2 \u27f9 \u21e8 \u21fe \u27be \u21c9 \u21f6 \u27b8 \u27bb \u21f0 \u27a9\n" +
                "\u21e2 \u261b \u261e \u2794 \u279c \u2799 \u21db \u21cf \u27ba \u27bc \u27ab \u27ac\n" +
                "\u279b \u279d \u279e \u279f \u27a0 \u27a1 \u27a8 \u219b \u27ae \u27af \u27aa \u27ad\n" +
                "\u27a2 \u27a3 \u27a4 \u27a5 \u27a6 \u27a7 \u219d \u21c0 \u27b3 \u27b5 \u21a6 \u27fc\n\n";
        previewText.setText(symbolsPreview);
        // The preview uses the same resolved key color as the symbol cells.
        previewText.setTextColor(keyTextColor);

        // If there are no recent symbols yet, skip the recent page
        if (recentSymbols.getRecentSymbols().isEmpty()) keyboardPager.setCurrentItem(RECENTTAG + 1);
    }

    /**
     * Width is the keyboard width plus horizontal padding. Height is the keyboard height plus the
     * suggestion strip height plus vertical padding. The measurement from super is replaced
     * entirely.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources r = getContext().getResources();
        int width = KeyboardDimens.getKeyboardWidth(r) + getPaddingLeft() + getPaddingRight();
        int height = KeyboardDimens.getKeyboardHeight(r);
        setMeasuredDimension(width,
                r.getDimensionPixelSize(R.dimen.suggestions_strip_height) + height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Only views tagged with an Integer act as keys, replaying press, input and release in that
     * order. Grid cells carry a SymbolViewHolder tag, so they never match; their own listeners
     * handle taps.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int primaryCode = (Integer) tag;
            keyboardActionListener.onPressKey(primaryCode, 0, true);
            keyboardActionListener.onCodeInput(primaryCode, -1, -1);
            keyboardActionListener.onReleaseKey(primaryCode, false);
        }
    }

    /**
     * Runs on every visibility change of this view or an ancestor. If the add-on is installed, the
     * preview title is hidden. Otherwise the title shakes until the user has tapped it once, after
     * which the badge stays hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (cuteSymbolInstalled) {
            previewTitleView.setVisibility(GONE);
        } else {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                    "pref_symbol_preview_notified_to_user", false)) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
                if (shake != null) previewTitleView.startAnimation(shake);
            } else {
                newPointView.setVisibility(GONE);
            }
        }

        // Each visibility change persists the recents and merges any symbols queued while the
        // recent page was showing.
        if (recentSymbols != null) recentSymbols.flushRecentSymbols();

        // If CuteSymbols download status changed
        if (cuteSymbolInstalled != isCuteSymbolInstalled()) {
            cuteSymbolInstalled = isCuteSymbolInstalled();
            loadSymbolPages();

            pagerAdapter = new SymbolPagerAdapter();
            keyboardPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(keyboardPager);
            tabIndicator.setOnTabReselectedListener(this);
            pagerAdapter.notifyDataSetChanged();
            tabIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Reuses the same list object, so an adapter already reading symbolPages sees the new
     * contents. The recent page is always added first, keeping RECENTTAG 0 valid. A package whose
     * resource fails to load adds no pages.
     */
    private void loadSymbolPages() {
        if (symbolPages == null) symbolPages = new ArrayList<> ();
        symbolPages.clear();

        Symbol recentSymbol = new Symbol();
        recentSymbol.name = "";
        recentSymbol.contents = recentSymbols.getRecentSymbols();

        // add recent page
        symbolPages.add(recentSymbol);

        // load default symbols from this package
        ArrayList<Symbol> defaultSymbols = loadSymbolsFromPackage(context.getPackageName());
        if (defaultSymbols != null) symbolPages.addAll(defaultSymbols);
        //load cute symbols
        if (isCuteSymbolInstalled()) {
            ArrayList<Symbol> cuteSymbols = loadSymbolsFromPackage("com.emojifamily.emoji.keyboard.symbol.cutesymbol");
            if (cuteSymbols != null) symbolPages.addAll(cuteSymbols);
        }
    }

    /**
     * Opens the raw resource named symbol inside the given package and decrypts it with a key and
     * algorithm taken from MediaUtils. The decrypted text is parsed as a JSON list of Symbol. Any
     * failure is printed and yields null, and callers skip null: a missing package or resource, a
     * bad key, or bad JSON.
     */
    private ArrayList<Symbol> loadSymbolsFromPackage(String packageName) {
        String keyString = MediaUtils.sliceKey(context, MediaUtils.hashEmojiBitmap(context));
        String cipherTag = new String(MediaUtils.cipherTag);
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), cipherTag);

        StringBuffer sb = new StringBuffer("");
        ArrayList<Symbol> symbols = null;
        try {
            Gson gson = new Gson();
            // getIdentifier returns 0 when the resource is absent. openRawResource then throws,
            // which ends in the catch below.
            int symbolId = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources().getIdentifier("raw/symbol", "raw", packageName);
            InputStream is = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources().openRawResource(symbolId);
            Cipher cipher = Cipher.getInstance(cipherTag);
            cipher.init(Cipher.DECRYPT_MODE, key);
            CipherInputStream cipherInputStream = new CipherInputStream(is, cipher);
            byte[] buf = new byte[10240];
            int length = 0;
            // Reads decrypted chunks of up to 10240 bytes until the stream reports -1.
            while ((length = cipherInputStream.read(buf)) != -1) {
                sb.append(new String(buf, 0, length));
            }
            cipherInputStream.close();
            symbols = gson.fromJson(sb.toString(), new TypeToken<ArrayList<Symbol>> () {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return symbols;
    }

    /**
     * getPackageInfo throws when the package is absent. The flag is set only if the call returns.
     */
    private boolean isCuteSymbolInstalled() {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.emojifamily.emoji.keyboard.symbol.cutesymbol", 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Tapping the current tab again leaves the preview text and shows the pager.
     */
    @Override
    public void onTabReselected(int pos) {
        keyboardPager.setVisibility(VISIBLE);
        previewText.setVisibility(GONE);
    }

    @Override
    public void onPageScrollStateChanged(int pos) {}

    @Override
    public void onPageScrolled(int pos, float selOffset, int posOffsetPixels) {}

    /**
     * Acts only when the page actually changes. Selecting page 0 gives the recent adapter a fresh
     * copy, which also flushes queued taps. Example: tap "#" on page 0, and it is queued without
     * changing the grid. Switch to page 2 and back to 0, and "#" now shows first.
     */
    @Override
    public void onPageSelected(int pos) {
        if (currentPage != pos) {
            if (pos == RECENTTAG && recentAdapter != null) {
                // Reload recent symbols when the recent page gets selected.
                recentAdapter.symbols = recentSymbols.getRecentSymbols();
                recentAdapter.notifyDataSetChanged();
            }

            currentPage = pos;
        }
    }

    /**
     * Caches the label of a grid cell. It is stored as the cell's tag so a recycled cell skips
     * findViewById.
     */
    final class SymbolViewHolder {
        TextView label;
    }

    /**
     * Shows one page's symbol strings. For the recent page, onPageSelected replaces symbols
     * directly and then notifies.
     */
    final class SymbolGridAdapter extends BaseAdapter {

        ArrayList<String> symbols;

        public SymbolGridAdapter(ArrayList<String> symbols) {
            this.symbols = symbols;
        }

        @Override
        public final int getCount() {
            return symbols.size();
        }

        @Override
        public final Object getItem(int position) {
            return symbols.get(position);
        }

        @Override
        public final long getItemId(int index) {
            return 0;
        }

        /**
         * Recycles convertView through its holder tag. The click listener is attached again on
         * every call, because a recycled cell may now show a different position.
         */
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            final SymbolViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new SymbolViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.symbol_icon, null, false);
                viewHolder.label = (TextView) convertView.findViewById(R.id.symbol);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SymbolViewHolder) convertView.getTag();
            }
            viewHolder.label.setText((String) getItem(position));
            viewHolder.label.setTextColor(keyTextColor);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keyboardActionListener != null) {
                        final String symbol = (String) getItem(position);
                        keyboardActionListener.onTextInput(symbol);
                        // Checks which page is showing at tap time to decide between queuing and
                        // recording at once.
                        if (keyboardPager.getCurrentItem() == RECENTTAG) {
                            // Defer the update so the recent page does not change while in use
                            RecentSymbols recents = recentSymbols;
                            synchronized (recents.lock) {
                                recents.pendingRecents.addLast(symbol);
                            }
                        } else {
                            // On any other page the symbol moves to the front of the recents at
                            // once. The recent grid shows it when page 0 is next selected.
                            recentSymbols.addRecentSymbol(symbol, true);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Builds one grid page per entry of symbolPages. Tabs use icons from symbolIconIds and empty
     * titles.
     */
    final class SymbolPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public final int getIconResId(int index) {
            // Icons are looked up by page index, so every page index needs an entry in
            // symbolIconIds, which has eight.
            return symbolIconIds[index];
        }

        @Override
        public final int getCount() {
            return symbolPages.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Symbol symbol = symbolPages.get(position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View layout;
            layout = inflater.inflate(R.layout.symbol_keyboard_page, container, false);
            GridView symbolGridView = (GridView) layout.findViewById(R.id.gv_symbol);
            // The recent page reads a current list from RecentSymbols rather than the copy taken
            // into symbolPages at load time. Its adapter is kept for onPageSelected.
            if (position == RECENTTAG) {
                recentAdapter = new SymbolGridAdapter(recentSymbols.getRecentSymbols());
                symbolGridView.setAdapter(recentAdapter);
            } else {
                symbolGridView.setAdapter(new SymbolGridAdapter(symbol.contents));
            }
            // The page view is both added to the container and returned as its key, which is what
            // isViewFromObject compares.
            container.addView(layout);
            return layout;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    /**
     * Holds up to 40 distinct symbols, most recent first, saved as a comma-joined string in
     * default shared preferences. lock guards both deques. pendingRecents holds symbols tapped on
     * the recent page until the next flush.
     */
    public final class RecentSymbols {
        private final ArrayDeque<String> recentSymbols = new ArrayDeque<> ();
        final ArrayDeque<String> pendingRecents = new ArrayDeque<> ();
        final Object lock = new Object();
        private Context context;

        public RecentSymbols(Context context) {
            // Keeps the application context, so this object does not hold on to the view's
            // context.
            this.context = context.getApplicationContext();
            loadRecentSymbols();
        }

        /**
         * Splits the saved string on commas and appends each piece in order, which restores the
         * saved most-recent-first order. A missing preference yields "" and no entries, and empty
         * pieces between commas are skipped.
         */
        private void loadRecentSymbols() {
            String recentSymbolsString = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "prefs_recent_symbols", "");
            StringTokenizer tokenizer = new StringTokenizer(recentSymbolsString, ",");
            while (tokenizer.hasMoreTokens()) addRecentSymbol(tokenizer.nextToken(), false);
        }

        /**
         * Flushes pending taps first, which also rewrites the preference. It then returns a copy
         * that later changes to the deque do not affect.
         */
        public final ArrayList<String> getRecentSymbols() {
            flushRecentSymbols();
            ArrayList<String> tempSet = new ArrayList<String> ();
            for (String item : recentSymbols) tempSet.add(item);
            return tempSet;
        }

        /**
         * Queued symbols are moved to the front in tap order, so the last one tapped ends up
         * first. Example: pending [a, b] and recents [c] give [a, c], then [b, a, c], saved as
         * "b,a,c".
         */
        public final void flushRecentSymbols() {
            synchronized (lock) {
                while (!pendingRecents.isEmpty()) {
                    addRecentSymbol(pendingRecents.pollFirst(), true);
                }
                StringBuilder builder = new StringBuilder();
                int size = recentSymbols.size();
                int i = 0;
                for (final String symbol : recentSymbols) {
                    builder.append(symbol);
                    if (i < size - 1) {
                        builder.append(",");
                    }
                    i++;
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                        "prefs_recent_symbols", builder.toString()).apply();
            }
        }

        /**
         * Null is ignored. Every existing copy is removed first, so each symbol appears once. It
         * is then put at the front for a new use, or at the back when restoring saved order. Extra
         * entries are trimmed from the back, so a 41st symbol added at the front drops the oldest.
         */
        final void addRecentSymbol(String symbol, boolean atFront) {
            if (symbol == null) return;

            synchronized (lock) {
                while (recentSymbols.remove(symbol));
                if (atFront) {
                    recentSymbols.addFirst(symbol);
                } else {
                    recentSymbols.addLast(symbol);
                }
                while (recentSymbols.size() > RECENT_SYMBOL_LIMIT) {
                    recentSymbols.removeLast();
                }
            }
        }
    }
}
