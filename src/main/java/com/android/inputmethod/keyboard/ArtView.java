/*
 * Shows a keyboard panel of "art" text pages, where each page is the built-in set, an installed
 * art package whose text list is decrypted from that package's raw resources, or an online offer
 * that links to its store page. loadPages rebuilds the page list from two shared-preference JSON
 * caches and the installed-package state, and refresh swaps in a new pager adapter so the tabs and
 * pages follow that list. Tapping an art cell sends its text to the keyboard listener. A second
 * panel, switched in by the add, refresh and back buttons, shows uninstalled online offers in a
 * grid backed by the same onlineThemes list that loadPages fills. Cell colors come from custom
 * color settings first, then the applied theme, then the styled key attributes.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.extras.ArtPackageInfo;
import com.android.inputmethod.latin.kkuirearch.fragments.ArtSettingsFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconTextView;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.utils.ImageLoaderHelper;
import com.miriria.widget.pageindicator.TabPageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.theme.ThemeDrawables;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class ArtView extends LinearLayout implements View.OnClickListener {
    // === Variables ===
    Context context;

    // === Member Variables ===
    private ArrayList<ArtPackageInfo> artPages = new ArrayList<>();
    /**
     * Holds the uninstalled offers parsed from the online cache; the same list object is handed to
     * OnlineArtAdapter, so loadPages refilling it in place is what changes the grid's contents.
     */
    private ArrayList<ArtSettingsFragment.OnlineThemeInfo> onlineThemes = new ArrayList<>();

    /**
     * Receives key codes from onClick and text from art cells; the add button casts it to
     * LatinIME, so it must be that service whenever the add button is tapped.
     */
    KeyboardActionListener keyListener = null;
    int pendingPosition = -1;

    private RecyclerView artList;
    /**
     * The art board and the online panel are alternated: every button handler shows one of them
     * and hides the other.
     */
    View artBoard;
    View onlineArtView;
    private ViewPager viewPager;
    private ArtPagerAdapter pagerAdapter;
    OnlineArtAdapter onlineArtAdapter;
    ProgressBar refreshProgress;
    TextView refreshButton;

    /**
     * Drawable resource used as the last-resort cell background; 0 when the style supplies none.
     */
    private int keyBackgroundRes;
    private int keyTextColor;

    /**
     * 0xFFFFFF, with no alpha bits, is the sentinel for "no custom background"; onDraw sets this
     * from the color settings and the adapters read it each time they bind a cell.
     */
    private int backgroundColor = 0xFFFFFF;

    // ===== CONSTRUCTOR =====
    public ArtView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The key background comes from the KeyboardView styleable so art cells look like keyboard
        // keys.
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        keyBackgroundRes = keyboardViewAttr.getResourceId(R.styleable.KeyboardView_keyBackground, 0);
        keyboardViewAttr.recycle();

        final TypedArray keyAttr = context.obtainStyledAttributes(
                attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        keyTextColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);
        // An applied theme overrides the styled text color; onDraw may override it again with a
        // custom color.
        if (ThemeUtils.isThemeApplied(getContext())) {
            keyTextColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "keyTextColor");
        }
        keyAttr.recycle();

        this.context = context;
    }

    public ArtView(final Context context, final AttributeSet attrs) {
        // Falls back to the emoji palettes style attribute as the default style for the
        // three-argument constructor.
        this(context, attrs, R.attr.emojiPalettesViewStyle);

        this.context = context;
    }

    // ===== MEASURE =====
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call still measures the children; the measured size is then replaced by the
        // keyboard width, and the keyboard height plus the suggestion strip, each with padding,
        // ignoring the parent's specs, so the panel covers the same area as the keyboard.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = KeyboardDimens.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int height = KeyboardDimens.getKeyboardHeight(res) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    // ===== INFLATING =====
    @Override
    protected final void onFinishInflate() {
        // init pages
        loadPages();

        // Pages are loaded before the pager adapter is created because the adapter's count and
        // titles read artPages directly.
        artBoard = findViewById(R.id.art_board);
        onlineArtView = findViewById(R.id.online_art);
        onlineArtView.setVisibility(View.GONE);

        // A ViewPager is a layout manager for swiping between pages.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ArtPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        onlineArtGrid = (GridView) findViewById(R.id.online_art_gridview);
        onlineArtAdapter = new OnlineArtAdapter(onlineThemes);
        onlineArtGrid.setAdapter(onlineArtAdapter);

        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
        refreshButton = (TextView) findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // request a refresh of the online art list
                Intent intent = new Intent("emoji.keyboard.emoticonkeyboard.ACTION_REFRESH_ONLINE_ART");
                // The broadcast only asks for a new online list; this view switches to the
                // progress state right away and does not wait for a reply.
                context.sendBroadcast(intent);

                // show progress
                onlineArtView.setVisibility(View.VISIBLE);
                artBoard.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                onlineArtGrid.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
            }
        });

        // Bind the indicator to the view pager
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator_tab);
        // The indicator is bound after the adapter is set so it can read page titles, and it is
        // kept so refresh can tell it the pages changed.
        indicator.setViewPager(viewPager);
        tabIndicator = indicator;

        backButton = (ImageView) findViewById(R.id.back_to_artview);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                refresh();
                // Refreshing before the board is shown makes the pages reflect any offer installed
                // while the online grid was open.
                onlineArtView.setVisibility(View.GONE);
                artBoard.setVisibility(View.VISIBLE);
            }
        });

        moreButton = (ImageView) findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new OnClickListener() {
			@Override
            public final void onClick(View v) {
                Intent intent = new Intent(ArtView.this.context, KKEmojiSetupActivity.class);
                intent.putExtra("from_ArtView", true);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity, such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArtView.this.context.startActivity(intent);
            }
        });

        addButton = (ImageView) findViewById(R.id.add_btn);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload pages, so list might update
                refresh();

                // An empty cache means no offers are known yet, so the refresh button is shown
                // instead of an empty grid.
                String themeInfoJson = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_online_art_info_cache", "");
                boolean isEmpty = TextUtils.isEmpty(themeInfoJson);
                if (isEmpty) {
                    // show refresh button
                    onlineArtView.setVisibility(View.VISIBLE);
                    artBoard.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                    refreshProgress.setVisibility(View.GONE);
                    onlineArtGrid.setVisibility(View.GONE);
                } else {
                    onlineArtView.setVisibility(View.VISIBLE);
                    artBoard.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                    refreshProgress.setVisibility(View.GONE);
                    onlineArtGrid.setVisibility(View.VISIBLE);
                }

                // Must follow refresh, which refilled the shared onlineThemes list with the
                // currently uninstalled offers.
                onlineArtAdapter.notifyDataSetChanged();

                addButton.setImageResource(R.drawable.art_plus_bg);

                // Clearing the flag stops the "new" badge and the shake in onVisibilityChanged
                // until something stores true again.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_online_art_package_updated", false).commit();

                EventTracker.logEvent(((LatinIME) keyListener).getApplication(), "ArtView_AddButton");
            }
        });

        // The flag defaults to true, so with no stored value the button starts with the "new"
        // badge.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_online_art_package_updated", true)) {
            addButton.setImageResource(R.drawable.art_plus_new_bg);
        } else {
            addButton.setImageResource(R.drawable.art_plus_bg);
        }

        // Precedence for the refresh button background: custom color selector, then theme key
        // background, then the styled key background.
        if (backgroundColor != 0xFFFFFF) {
            StateListDrawable backGroundSelector = ColorSettingFragment.getBackGroundSelector(backgroundColor);
            refreshButton.setBackgroundDrawable(backGroundSelector);
        } else if (ThemeUtils.isThemeApplied(getContext())) {
            // View.setBackground exists only from API 16, so older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                refreshButton.setBackground(ThemeDrawables.getKeyBackground(getContext()));
            } else {
                refreshButton.setBackgroundDrawable(ThemeDrawables.getKeyBackground(getContext()));
            }
        } else {
            refreshButton.setBackgroundResource(keyBackgroundRes);
        }
    }

    private ImageView addButton;
    ImageView backButton;
    ImageView moreButton;
    GridView onlineArtGrid;
    TabPageIndicator tabIndicator;

    private void loadPages() {
        // Cleared first so repeated calls from refresh rebuild the list rather than append to it.
        artPages.clear();

        // load installed art packages
        String artInfosJson = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_art_pacakge_collection", "");
        // The collection is a JSON map keyed by string; LinkedHashMap keeps the JSON order, and
        // reversing it puts the last stored package first among installed pages.
        if (!artInfosJson.isEmpty()) {
            LinkedHashMap<String,ArtPackageInfo> packages = new Gson().fromJson(artInfosJson, new TypeToken<LinkedHashMap<String,ArtPackageInfo>>(){}.getType());
            ArrayList<ArtPackageInfo> installed = new ArrayList<ArtPackageInfo>(packages.values());
            Collections.reverse(installed);
            artPages.addAll(installed);
        }

        // load cached online offers that are not installed yet
        ArtSettingsFragment.OnlineThemeFromServer offers = null;
        String themeInfoJson = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_online_art_info_cache", "");
        if (!TextUtils.isEmpty(themeInfoJson)) {

            try {
                // A parse failure is caught and leaves offers null, so no offer pages are added
                // and onlineThemes keeps its previous contents.
                offers = new Gson().fromJson(themeInfoJson, new TypeToken<ArtSettingsFragment.OnlineThemeFromServer>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (offers != null && offers.themes != null) {
                onlineThemes.clear();
                for (ArtSettingsFragment.OnlineThemeInfo theme : offers.themes) {
                    // Only offers whose package is not installed are kept, both for the grid and
                    // for the offer pages below.
                    if (!isPackageInstalled(theme.package_name)) {
                        onlineThemes.add(theme);
                    }
                }

                // At most the first three uninstalled offers become pages; with fewer, all of them
                // do, and with none the loop is skipped.
                int count = 3;
                if (onlineThemes.size() <= 3) {
                    count = onlineThemes.size();
                }

                for(int i = 0; i < count; i++) {
                    // Walks backwards while inserting at index 0, so the order is kept: with three
                    // offers, index 2 goes in first, then 1, then 0, giving offer0, offer1, offer2
                    // ahead of the installed packages.
                    ArtSettingsFragment.OnlineThemeInfo offer = onlineThemes.get(count - 1 - i);
                    ArtPackageInfo artPackageInfo = new ArtPackageInfo();

                    artPackageInfo.packageName = offer.package_name;
                    // The tab label is the title's first word, so a title of "Party Pack" becomes
                    // "Party".
                    String[] split = offer.title.split(" ");
                    artPackageInfo.label = split[0];
                    artPackageInfo.previewUrl = offer.icon;
                    // Version 2 marks an offer page: loadArtList gives it a single preview entry
                    // and tapping its cell opens the store page.
                    artPackageInfo.version = 2;
                    artPages.add(0, artPackageInfo);                    // add from the beginning
                }
            }
        }

        // add default pack. 'Greeting' from the beginning.
        ArtPackageInfo artPackageInfo = new ArtPackageInfo();
        // The built-in page uses this app's own package name with version 1, so loadArtList
        // decrypts the artlist resource from this app's own resources.
        artPackageInfo.packageName = context.getPackageName();
        artPackageInfo.label = "Greeting";
        artPackageInfo.version = 1;
        // Inserted last at index 0, so the built-in page is always the first tab.
        artPages.add(0, artPackageInfo);
    }

    // ===== DRAW =====
    @Override
    protected final void onDraw(final Canvas canvas) {
        // Load Color Settings
        int keyTextColor = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_textcolor");
        // A stored 0xFFFFFF means the custom text color is unset; when custom colors are off, the
        // constructor's value stays in use.
        if (ColorSettingFragment.isCustomColorEnable(getContext()) && keyTextColor != 0xFFFFFF) {
            this.keyTextColor = keyTextColor;
        }

        // The background always resets to the sentinel when no custom color applies, so turning
        // custom colors off returns cells to theme or default backgrounds the next time they are
        // bound.
        int backGroundColor = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_background_color");
        if (ColorSettingFragment.isCustomColorEnable(getContext()) && backGroundColor != 0xFFFFFF) {
            backgroundColor = backGroundColor;
        } else {
            backgroundColor = 0xFFFFFF;
        }

        // Only the refresh button is recolored here; the cells pick up keyTextColor when they are
        // bound.
        this.refreshButton.setTextColor(this.keyTextColor);

        super.onDraw(canvas);
    }

    // ===== LISTENERS =====
    @Override
    public final void onClick(final View v) {
        // Any view with an Integer tag acts as a key; it is sent as press, code input with -1
        // coordinates, then release, like a real key tap, and views with other tags are ignored.
        final Object tag = v.getTag();
        if (tag instanceof Integer) {
            final Integer keyCode = (Integer) tag;
            keyListener.onPressKey(keyCode, 0, true);
            keyListener.onCodeInput(keyCode, -1, -1);
            keyListener.onReleaseKey(keyCode, false);
        }
    }

    private ArrayList<String> loadArtList(ArtPackageInfo artPackageInfo) {
        ArrayList<String> values;


        // Created before the branch so every caught failure returns an empty list, which gives the
        // page no cells.
        values = new ArrayList<String>();
        if (artPackageInfo.version == 2) {
            values.add(artPackageInfo.previewUrl);
        } else {
            // The key comes from MediaUtils and the cipher name from MediaUtils.cipherTag; both
            // are needed to read the package's encrypted list.
            String tmpkey = MediaUtils.sliceKey(context, MediaUtils.hashEmojiBitmap(context));
            String algorithm = new String(MediaUtils.cipherTag);
            Gson gson = new Gson();
            SecretKeySpec key = new SecretKeySpec(tmpkey.getBytes(), algorithm);
            ByteArrayOutputStream strContent = new ByteArrayOutputStream();
            byte[] buf = new byte[10 * 1024];
            int d;
            try {
                // Looks up the raw resource named artlist inside the art package through its
                // package context; a missing package or resource lands in the matching catch
                // below.
                int resId = context.createPackageContext(artPackageInfo.packageName, Context.CONTEXT_IGNORE_SECURITY)
                        .getResources().getIdentifier("raw/artlist", "raw", artPackageInfo.packageName);
                InputStream inStream = context.createPackageContext(artPackageInfo.packageName, Context.CONTEXT_IGNORE_SECURITY)
                        .getResources().openRawResource(resId);
                final Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, key);
                CipherInputStream cis = new CipherInputStream(inStream, cipher);
                // Reads the decrypted stream in 10 KB chunks until read returns -1, collecting all
                // the bytes before any decoding.
                while ((d = cis.read(buf)) != -1) {
                    strContent.write(buf, 0, d);
                }
                cis.close();

                // decode the whole content at once so multi-byte characters stay intact
                String artListJson = new String(strContent.toByteArray());
                // The decrypted content must be a JSON array of strings; each string becomes one
                // cell and is the exact text inserted when that cell is tapped.
                values = gson.fromJson(artListJson, new TypeToken<ArrayList<String>>() {
                }.getType());


            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public final void refresh() {
        // Pages are reloaded before the adapter is built because it reads artPages. A fresh
        // adapter makes the pager rebuild every page, since this adapter keeps the default
        // getItemPosition, under which notifyDataSetChanged would keep pages it had already built.
        loadPages();
        pagerAdapter = new ArtPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.notifyDataSetChanged();
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Runs on every visibility change; while the flag is true, or has never been stored, the
        // add button shows the badge and shakes.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_online_art_package_updated", true)) {
            addButton.setImageResource(R.drawable.art_plus_new_bg);
            // shake the add button to point at the new packages
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
            if (anim != null) {
                addButton.startAnimation(anim);
            }
        } else {
            addButton.setImageResource(R.drawable.art_plus_bg);
        }

        // Each visibility change puts the panel back on the art board, so it never reopens showing
        // the online grid.
        onlineArtView.setVisibility(View.GONE);
        artBoard.setVisibility(View.VISIBLE);
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed; every exception here is
            // treated as "not installed".
            pm.getPackageInfo(packagename, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final class ArtPagerAdapter extends PagerAdapter {
        @Override
        public final int getCount() {
            return artPages.size();
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object) {
            // instantiateItem returns the page view itself as its key object, so identity is
            // enough.
            return view == object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added when the pager drops it.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            final ArtPackageInfo artPackageInfo = artPages.get(position);

            // Change the span count to show the Art icons when the orientation of the
            // screen is changed
            int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
            if (artPackageInfo.version == 2) {
                spanCount = 1;
            }

            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.art_page, container, false);
            // Overwritten by every page built, so it holds only the last page's list, which need
            // not be the visible one.
            artList = (RecyclerView) view.findViewById(R.id.art_list);
            artList.setHasFixedSize(true);
            artList.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
            // Building the adapter runs loadArtList, so an installed package's list is decrypted
            // again each time its page is built.
            artList.setAdapter(new ArtListAdapter(container.getContext(), artPackageInfo));
            container.addView(view);
            return view;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            // Tab titles are the page labels set in loadPages.
            return artPages.get(position).label;
        }
    }

    final class ArtListAdapter extends RecyclerView.Adapter {
        Context context;
        ArtPackageInfo artInfo;
        ArrayList<String> artUrls;

        /**
         * Initialize the dataset of the Adapter.
         */
        public ArtListAdapter(Context context, ArtPackageInfo artInfo) {
            this.context = context;
            this.artInfo = artInfo;
            // Loaded once per adapter; an offer page always gets exactly one entry, its preview
            // URL, and so one cell.
            this.artUrls = loadArtList(artInfo);
        }

        /**
         * Create new views (invoked by the layout manager) and inflate them from art_icon.xml
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.art_icon, viewGroup, false);
            return new ArtListViewHolder(v);
        }

        public final class ArtListViewHolder extends RecyclerView.ViewHolder {

            public final EmojiconTextView titleView;
            public final ImageView previewImage;

            public ArtListViewHolder(View itemView) {
                super(itemView);
                titleView = (EmojiconTextView) itemView.findViewById(R.id.articon);
                previewImage = (ImageView) itemView.findViewById(R.id.preview_img);
            }
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         */
        @SuppressLint("NewApi")
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ArtListViewHolder holder = (ArtListViewHolder) viewHolder;
            final View view = holder.itemView;

            // View art cell background color
            if (backgroundColor != 0xFFFFFF) {
                // Same background precedence as the refresh button, applied on every bind so color
                // changes from onDraw reach cells when they are rebound.
                StateListDrawable backGroundSelector = ColorSettingFragment.getBackGroundSelector(backgroundColor);
                view.setBackgroundDrawable(backGroundSelector);
            } else if (ThemeUtils.isThemeApplied(getContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(ThemeDrawables.getKeyBackground(getContext()));
                } else {
                    view.setBackgroundDrawable(ThemeDrawables.getKeyBackground(getContext()));
                }
            } else {
                view.setBackgroundResource(keyBackgroundRes);
            }

            if (artInfo.version == 2) {
                // An offer cell shows a fixed download caption and the remote preview image
                // instead of art text.
                holder.titleView.setText(R.string.free_download_art);
                holder.previewImage.setVisibility(View.VISIBLE);
                ImageLoaderHelper.display(artInfo.previewUrl, holder.previewImage);
            } else {
                holder.previewImage.setVisibility(View.GONE);
                // The emoji style is stored as a string and defaults to "2" from KitKat onward and
                // to "0" before it; Integer.decode turns it into the style number.
                String emoji_style = PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0");
                holder.titleView.setmEmojiStyle(Integer.decode(emoji_style));
                // The art string itself is rendered as the cell text through the emoji-aware view.
                holder.titleView.setText(artUrls.get(position));

                // font color
                holder.titleView.setTextColor(keyTextColor);
            }

            // Set the viewholder's on click listener to enable item click support
            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Offer cells open the store page of the offer's package; other cells type
                    // their art text.
                    if (artInfo.version == 2) {
                        AppMarketHelper.openUrl(context, "market://details?id=" + artInfo.packageName);
                    } else {
                        if (keyListener != null) {
                            // Uses the position captured at bind time to pick the art string for
                            // this cell.
                            String text = artUrls.get(position);
                            keyListener.onTextInput(text);
                        }
                    }
                }
            });
        }

        @Override
        public final int getItemCount() {
            // Equals the number of strings loaded, or 0 when decryption or lookup failed.
            return artUrls.size();
        }
    }

    final class OnlineArtAdapter extends BaseAdapter {

        ArrayList<ArtSettingsFragment.OnlineThemeInfo> themes;

        public OnlineArtAdapter (ArrayList<ArtSettingsFragment.OnlineThemeInfo> themeList) {
            // Keeps the caller's list by reference, so the grid shows whatever loadPages last put
            // in onlineThemes once notifyDataSetChanged is called.
            themes = themeList;
        }

        @Override
        public final int getCount() {
            return themes.size();
        }

        @Override
        public final Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every item has id 0.
            return 0;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            final ArtSettingsFragment.OnlineThemeInfo theme = themes.get(position);

            if (view == null) {
                // A new row is inflated only when the grid offers no recycled view; recycled views
                // are reused and fully rebound below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.art_icon_online, null, false);
            }

            // update color
            if (backgroundColor != 0xFFFFFF) {
                StateListDrawable backGroundSelector = ColorSettingFragment.getBackGroundSelector(backgroundColor);
                view.setBackgroundDrawable(backGroundSelector);
            } else if (ThemeUtils.isThemeApplied(getContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(ThemeDrawables.getKeyBackground(getContext()));
                } else {
                    view.setBackgroundDrawable(ThemeDrawables.getKeyBackground(getContext()));
                }
            } else {
                view.setBackgroundResource(keyBackgroundRes);
            }

            // The first word of the title is the label, matching the tab labels that loadPages
            // builds for offer pages.
            String[] split = theme.title.split(" ");
            final TextView title = ((TextView)view.findViewById(R.id.articon));
            title.setTextColor(keyTextColor);
            title.setText(split[0]);

            final ImageView preview = (ImageView) view.findViewById(R.id.preview_img);
            ImageLoaderHelper.display(theme.icon, preview);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the store details page for the offer's package name.
                    AppMarketHelper.openUrl(ArtView.this.context, "market://details?id=" + theme.package_name);
                }
            });

            return view;
        }
    }
}
