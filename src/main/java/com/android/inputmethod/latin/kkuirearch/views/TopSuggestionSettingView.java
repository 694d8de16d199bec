/*
 * Row of shortcut buttons for theme, GIF, shuffle, sticker and search, shown in the keyboard's
 * suggestion area. The constructor resolves an icon tint from styled attributes, overridden by the
 * applied theme. onFinishInflate builds parallel lists of container views and their visibility
 * preference keys, tints and wires every button, applies saved visibility and registers for
 * preference changes so later toggles are reapplied. onDraw raises red dots from preference flags,
 * and onClick dispatches by view id; most branches hide their own dot and update the flag behind
 * it. setKeyboardActionListener must receive a LatinIME before any button is clicked, because
 * every branch except search casts the listener to LatinIME.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.miriria.billing.BillingUtils;
import com.miriria.promotion.utils.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayList;

public class TopSuggestionSettingView extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener
{
    private KeyboardActionListener keyboardActionListener;

    private ImageButton themeButton;
    private ImageButton gifButton;
    private ImageButton shuffleButton;
    private ImageButton searchButton;
    private ImageButton stickerButton;

    private ImageView themeRedPoint;
    private ImageView gifRedPoint;
    private ImageView searchRedPoint;
    private ImageView stickerRedPoint;

    private View themeView;
    private View gifView;
    private View shuffleView;
    private View searchView;
    private View stickerView;

    private Context context;
    private int iconColor;
    /**
     * Holds all five buttons, including search even when search is disabled.
     */
    public ArrayList<ImageButton> buttons = new ArrayList<>();
    /**
     * views and prefKeys are parallel: index i of one pairs with index i of the other, so entries
     * must be added and removed together.
     */
    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<String> prefKeys = new ArrayList<>();


    public TopSuggestionSettingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SuggestionStripView, defStyleAttr, R.style.SuggestionStripView);
        // Falls back to 0 when the style gives no colorSuggested.
        iconColor = a.getColor(R.styleable.SuggestionStripView_colorSuggested, 0);
        a.recycle();
        // An applied theme overrides the styled tint with its candidate_normal colour.
        if (ThemeUtils.isThemeApplied(getContext()))
        {
            iconColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "candidate_normal");
        }
    }

    public TopSuggestionSettingView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.mainKeyboardViewStyle);
        // Assigned after the delegated constructor returns; onFinishInflate, onDraw and onClick
        // read this field.
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Red points are checked on every draw, so preference changes appear at the next redraw.
        // This method only ever makes points VISIBLE; the click handlers hide them.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The theme dot shows while the update flag is true; the theme click clears it.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_online_theme_update", false)){
            themeRedPoint.setVisibility(VISIBLE);
        }

        // The sticker dot shows until the first sticker click stores true.
        if (!preferences.getBoolean("pref_suggestion_bar_sticker_clicked", false)){
            stickerRedPoint.setVisibility(VISIBLE);
        }

        // Unlike the theme flag, the GIF flag works the other way: the dot shows while it is
        // false, and the GIF click sets it to true.
        if (!preferences.getBoolean("pref_online_gif_update", false)){
            gifRedPoint.setVisibility(VISIBLE);
        }

        // The search dot shows if search was never used or a trending update is pending; the
        // search click clears both conditions.
        if (!preferences.getBoolean("pref_search_used", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_search_trending_update", false)){
            searchRedPoint.setVisibility(VISIBLE);
        }

        // Premium users get a different shuffle icon, matching the premium branch of the shuffle
        // click.
        if (BillingUtils.isPremiumUnlocked(context)){
            final ImageView imageView = (ImageView) findViewById(R.id.shuffle);
            imageView.setImageResource(R.drawable.ic_emoticon_white);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        // Needed because LinearLayout skips onDraw by default, and onDraw holds the red-dot logic.
        setWillNotDraw(false);
        themeRedPoint = (ImageView) findViewById(R.id.theme_red_point);
        gifRedPoint = (ImageView) findViewById(R.id.gif_red_point);
        searchRedPoint = (ImageView) findViewById(R.id.search_red_point);
        stickerRedPoint = (ImageView) findViewById(R.id.sticker_red_point);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // From here on onSharedPreferenceChanged reapplies slot visibility whenever a top_bar key
        // changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
        themeButton = (ImageButton) findViewById(R.id.theme);
        buttons.add(themeButton);
        themeView = findViewById(R.id.theme_view);
        views.add(themeView);
        prefKeys.add("top_bar_theme");
        gifButton = (ImageButton) findViewById(R.id.gif);
        buttons.add(gifButton);
        gifView = findViewById(R.id.top_gif_view);
        views.add(gifView);
        prefKeys.add("top_bar_gif");
        shuffleButton = (ImageButton) findViewById(R.id.shuffle);
        buttons.add(shuffleButton);
        shuffleView = findViewById(R.id.shuffle_view);
        views.add(shuffleView);
        prefKeys.add("top_bar_shuffle");
        stickerButton = (ImageButton) findViewById(R.id.sticker);
        buttons.add(stickerButton);
        stickerView = findViewById(R.id.top_sticker_view);
        views.add(stickerView);
        prefKeys.add("top_bar_sticker");
        searchButton = (ImageButton) findViewById(R.id.search);
        buttons.add(searchButton);
        searchView = findViewById(R.id.search_view);
        // With search disabled, neither searchView nor its key is added, so views holds four
        // slots; searchButton stays in buttons and keeps its click listener.
        if (PromotionUtils.isSearchDisabled(context))
        {
            searchView.setVisibility(View.GONE);
            views.remove(searchView);
            prefKeys.remove("top_bar_search");
        }
        else
        {
            views.add(searchView);
            prefKeys.add("top_bar_search");
        }
        // Tints and wires every entry of buttons, so all five buttons, search included, get
        // iconColor and this click handler.
        for (ImageButton imageButton : buttons)
        {
            imageButton.setColorFilter(iconColor);
            imageButton.setOnClickListener(this);
        }
        // Each slot follows its own key, defaulting to shown; top_bar_hide_all overrides them all.
        // INVISIBLE rather than GONE keeps each slot's space in the row.
        if (!preferences.getBoolean("top_bar_hide_all", false))
        {
            int len = views.size();
            for (int i = 0; i < len; i++)
            {
                View view = views.get(i);
                String prefKey = prefKeys.get(i);
                // A null view ends the loop, leaving that slot and later ones at their inflated
                // visibility.
                if (view == null)
                {
                    return;
                }
                if (preferences.getBoolean(prefKey, true))
                {
                    view.setVisibility(VISIBLE);
                }
                else
                {
                    view.setVisibility(INVISIBLE);
                }
            }
        }
        else
        {
            for (View view : views)
            {
                view.setVisibility(INVISIBLE);
            }
        }
        // The base class's onFinishInflate runs only after the lists and visibility are set up.
        super.onFinishInflate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Each time the view becomes visible, a non-empty shuffle icon URL from preferences is
        // loaded into the shuffle button through Glide. An empty value leaves the current icon.
        if (visibility == VISIBLE){
            String url = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_top_bar_shuffle_icon_info", "");
            if (!TextUtils.isEmpty(url)){
                // asBitmap, centerCrop and dontAnimate make the remote icon fill the button's
                // bounds without a crossfade.
                Glide.with(getContext()).load(url).asBitmap().centerCrop().dontAnimate().into(shuffleButton);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each case matches one of the five button ids wired in onFinishInflate; other ids do
        // nothing.
        switch (v.getId())
        {
            // Hides the keyboard, then opens the setup activity in a new task, marked with
            // from_TopMenu so it can tell where it was opened from.
            case R.id.theme:
                ((LatinIME) keyboardActionListener).requestHideSelf(0);
                Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_TopMenu", true);
                context.startActivity(intent);
                if (keyboardActionListener instanceof LatinIME)
                {
                    EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Theme");
                }
                themeRedPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_online_theme_update", false).apply();
                break;
            // Dismisses the popup, then sends key code -33 through onPressKey, onCodeInput and
            // onReleaseKey in that order.
            case R.id.gif:
                ((LatinIME) keyboardActionListener).toDismissTopMenuPopup();
                keyboardActionListener.onPressKey(-33, 0, true);
                keyboardActionListener.onCodeInput(-33, -1, -1);
                keyboardActionListener.onReleaseKey(-33, false);
                if (keyboardActionListener instanceof LatinIME)
                {
                    EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Gif");
                }
                gifRedPoint.setVisibility(View.GONE);
                // Stores true, which keeps onDraw from showing the GIF dot again.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_online_gif_update",true).apply();
                break;
            case R.id.shuffle:
                // Premium users get key code -14 sent the same way as the GIF case; others get the
                // keyboard hidden and the shuffle promotion launched, logged separately for new
                // users.
                if (BillingUtils.isPremiumUnlocked(context)){
                    ((LatinIME) keyboardActionListener).toDismissTopMenuPopup();
                    keyboardActionListener.onPressKey(-14, 0, true);
                    keyboardActionListener.onCodeInput(-14, -1, -1);
                    keyboardActionListener.onReleaseKey(-14, false);
                    if (keyboardActionListener instanceof LatinIME)
                    {
                        EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Emoticon");
                    }
                }else {
                    ((LatinIME) keyboardActionListener).requestHideSelf(0);
                    PromotionUtils.launchShuffle(context);
                    if (keyboardActionListener instanceof LatinIME)
                    {
                        if (EventTracker.isNewUser(context))
                        {
                            EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Shuffle_NewUser");
                        }
                        else
                        {
                            EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Shuffle");
                        }
                    }
                }

                break;
            // Same key sequence as the GIF case, with code -34; the stored flag keeps the sticker
            // dot hidden afterwards.
            case R.id.sticker:
                ((LatinIME) keyboardActionListener).toDismissTopMenuPopup();
                keyboardActionListener.onPressKey(-34, 0, true);
                keyboardActionListener.onCodeInput(-34, -1, -1);
                keyboardActionListener.onReleaseKey(-34, false);
                if (keyboardActionListener instanceof LatinIME)
                {
                    EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Sticker");
                }
                stickerRedPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_suggestion_bar_sticker_clicked", true).apply();
                break;
            // Both flags are written before launching, so the dot stays hidden on the next draw;
            // the activity is addressed by class name inside this app's own package.
            case R.id.search:
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_search_used", true).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_search_trending_update", false).apply();
                searchRedPoint.setVisibility(View.GONE);
                if (keyboardActionListener instanceof LatinIME)
                {
                    EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Suggestion_Search");
                }
                Intent intentSearch = new Intent(Intent.ACTION_MAIN);
                intentSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSearch.setClassName(getContext().getPackageName(), "emoji.keyboard.searchbox.SearchActivity");
                getContext().startActivity(intentSearch);
                break;
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener)
    {
        this.keyboardActionListener = keyboardActionListener;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the six top-bar visibility keys are handled; every other preference change is
        // ignored.
        if ("top_bar_hide_all".equals(key) || "top_bar_gif".equals(key) || "top_bar_theme".equals(key) || "top_bar_search".equals(key) || "top_bar_shuffle".equals(key) || "top_bar_sticker".equals(key))
        {
            // While hide_all is true every slot is hidden, whichever key changed. Otherwise,
            // including hide_all becoming false, each per-button preference is reapplied.
            if (sharedPreferences.getBoolean("top_bar_hide_all", false))
            {
                for (View view : views)
                {
                    if (view == null)
                    {
                        // A null view stops hiding here, leaving later slots as they were.
                        return;
                    }
                    view.setVisibility(INVISIBLE);
                }
                return;
            }
            // Same per-slot rule as in onFinishInflate, reading from the preferences passed in.
            int len = views.size();
            for (int i = 0; i < len; i++)
            {
                View v = views.get(i);
                String prefKey = prefKeys.get(i);
                if (v == null)
                {
                    return;
                }
                if (sharedPreferences.getBoolean(prefKey, true))
                {
                    v.setVisibility(VISIBLE);
                }
                else
                {
                    v.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns the tint chosen at construction, the theme colour when a theme is applied.
     */
    public int getIconColor()
    {
        return iconColor;
    }

}
