/*
 * Shows emoticon palettes as pages of a ViewPager with a tab indicator, each page a grid of
 * emoticon strings taken from string-array resources, and sends a tapped emoticon to the
 * KeyboardActionListener as text input. Page 0 instead lists recently used emoticons, which
 * RecentEmoticons keeps in a bounded deque and stores in the default shared preferences as one
 * comma-joined string. Picks made while page 0 is showing are queued in pending and are merged
 * only on the next getRecent or saveRecent call. Those calls happen when page 0 is selected again
 * and when the view's visibility changes. The constructor creates recentEmoticons, which
 * onFinishInflate and page creation then read.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.miriria.widget.pageindicator.IconPagerAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class EmoticonsPalettesView extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    /**
     * Page i reads paletteResIds[i] for its emoticons and paletteIconResIds[i] for its tab icon,
     * so both arrays must keep the same length and order. The first entry is never read, because
     * page 0 is filled from the recent list.
     */
    final int[] paletteResIds = { 0, R.array.emoticon_list1, R.array.emoticon_list5, R.array.emoticon_list2, R.array.emoticon_list7, R.array.emoticon_list3, R.array.emoticon_list4, R.array.emoticon_list6};
    final int[] paletteIconResIds = { R.drawable.ic_emoji_recent_light, R.drawable.ic_emoticon_face_light, R.drawable.ic_emoticon_hot_light, R.drawable.ic_emoticon_happy_light, R.drawable.ic_emoticon_sad_light, R.drawable.ic_emoticon_eyebrow_light, R.drawable.ic_emoticon_pickup_light, R.drawable.ic_emoticon_sorry_light };

    private final int backgroundResId;
    private final int previewResId;
    private int textColor;

    private RecentEmoticons recentEmoticons = null;
    private EmoticonListAdapter recentAdapter = null;

    public EmoticonsPalettesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        backgroundResId = keyboardViewAttr.getResourceId(R.styleable.KeyboardView_keyBackground, 0);
        previewResId = keyboardViewAttr.getResourceId(R.styleable.KeyboardView_functionalKeyBackground, 0);
        keyboardViewAttr.recycle();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        textColor = a.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);
		a.recycle();
		
		// Text color is resolved in three steps, each overriding the last: the style's key text
		// color, then the applied theme's "keyTextColor", then the custom color setting.
		if (ThemeUtils.isThemeApplied(getContext())) {
			textColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "keyTextColor");
        }
        
        // A stored custom value of 0x00FFFFFF leaves the earlier color in place even when custom
        // colors are enabled.
        int keycolorset = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_textcolor");
		if (ColorSettingFragment.isCustomColorEnable(getContext()) && keycolorset != 0x00FFFFFF) {
			textColor = keycolorset;
		}
		this.context = context;
        // Created here because onFinishInflate and instantiateItem both read it.
        recentEmoticons = new RecentEmoticons(context);
    }

    public EmoticonsPalettesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    ViewPager pager;
     EmoticonPagerAdapter pagerAdapter;
    public TabPageIndicator tabIndicator;

    @Override
    protected void onFinishInflate() {
        pager = (ViewPager)findViewById(R.id.emoticons_keyboard_pager);
        pager.setOffscreenPageLimit(0);

        pager.setPersistentDrawingCache(ViewPager.PERSISTENT_NO_CACHE);

        tabIndicator = (TabPageIndicator) findViewById(R.id.emoticon_indicator);

        pagerAdapter = new EmoticonPagerAdapter();
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager);

        tabIndicator.setOnPageChangeListener(this);
        // getRecent also flushes pending and saves. With no recents, the pager opens on the first
        // resource palette rather than an empty page 0.
        if (recentEmoticons.getRecent().isEmpty())
            pager.setCurrentItem(1);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        // The measure specs are ignored. The view always takes the keyboard's width plus
        // horizontal padding, and the keyboard's height plus the suggestion strip height plus
        // vertical padding.
        final int width = KeyboardDimens.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int height = KeyboardDimens.getKeyboardHeight(res) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop()
                + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    final class EmoticonPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getIconResId(int index) {
            return paletteIconResIds[index];
        }

        @Override
        public int getCount() {
            return paletteResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh with a GridView; page 0 stores its adapter in
            // recentAdapter so onPageSelected can swap in new data later.
            View v = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.emoticons_keyboard_page, container, false);
            GridView gridView = (GridView) v.findViewById(R.id.gv_emoticon);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                	if (listener != null) {
						listener.onTextInput((String) adapterView.getItemAtPosition(i));
					}
                }
            });
            // Page 0 lists the recently used emoticons
            if (position == 0) {
                // The array is a snapshot, and it changes only when onPageSelected replaces it.
                recentAdapter = new EmoticonListAdapter(recentEmoticons.getRecent().toArray(new String[]{}));
                gridView.setAdapter(recentAdapter);
            } else {
                String[] emojisArray = getContext().getResources().getStringArray(paletteResIds[position]);
                gridView.setAdapter(new EmoticonListAdapter(emojisArray));
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the inflated Views themselves, matching isViewFromObject's identity check.
            if (object instanceof View)
                container.removeView((View) object);
        }
    }

    /**
     * Holds at most LIMIT emoticons, most recent first, with no duplicates. Field initializers run
     * before the constructor body, so recent, pending and lock already exist when loadRecent runs
     * even though they are declared below it.
     */
    public final class RecentEmoticons {
        private Context appContext;
        private static final String RECENT = "prefs_recent_emoticons";
        private static final int LIMIT = 20;

        public RecentEmoticons(Context context) {
            appContext = context.getApplicationContext();
            loadRecent();
        }

        private void loadRecent() {
            String emoticons = PreferenceManager.getDefaultSharedPreferences(appContext).getString(RECENT, "");
            // Tokens are appended in stored order, which preserves the saved ordering. An empty
            // preference gives no tokens and an empty list.
            StringTokenizer tokenizer = new StringTokenizer(emoticons, ",");
            while (tokenizer.hasMoreTokens())
                addRecent(tokenizer.nextToken(), false);
        }

        private final ArrayDeque<String> recent = new ArrayDeque<String>();
        // Emoticons picked while the recent page is shown; merged into the list on save
        final ArrayDeque<String> pending = new ArrayDeque<String>();
        final Object lock = new Object();

        /**
         * Every call drains pending and writes preferences before copying, so callers always see
         * merged data.
         */
        public final ArrayList<String> getRecent() {
            saveRecent();
            ArrayList<String> list = new ArrayList<String>();
            for (String emoticon : recent)
                list.add(emoticon);
            return list;
        }

        public final void saveRecent() {
            synchronized (lock) {
                // Pending picks are drained oldest first and each goes to the front, so the latest
                // pick ends up first. For example, pending [A, B] over recent [C] gives [B, A, C].
                while (!pending.isEmpty())
                    addRecent(pending.pollFirst(), true);
                StringBuilder builder = new StringBuilder();
                // Joins entries with commas and no trailing separator; [":)", ":("] becomes
                // ":),:(".
                int i = 0, size = recent.size();
                for (String e : recent) {
                    builder.append(e);
                    if (i < size - 1)
                        builder.append(",");
                    i++;
                }
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(RECENT, builder.toString()).apply();
            }
        }

        final void addRecent(String emoticon, boolean atFront) {
        	if (emoticon != null) {
        		synchronized (lock) {
                    while (recent.remove(emoticon));
                    if (atFront)
                        recent.addFirst(emoticon);
                    else
                        recent.addLast(emoticon);
                    // Trims from the tail. During loading entries are added at the back, so any
                    // stored entries beyond the 20th are dropped.
                    while (recent.size() > LIMIT)
                        recent.removeLast();
                }
			}
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer key code are handled. The listener receives press,
        // code input and release in that order.
        if (v.getTag() instanceof Integer) {
            final int code = (Integer) v.getTag();
            listener.onPressKey(code, 0, true);
            listener.onCodeInput(code, -1, -1);
            listener.onReleaseKey(code, false);
        }
    }

    private Context context;
    final class EmoticonViewHolder {
        TextView textView;
    }

    /**
     * The emoticons field is not final so onPageSelected can swap the recent page's data in place.
     */
    final class EmoticonListAdapter extends BaseAdapter {

        String[] emoticons;

        public EmoticonListAdapter(String[] emoticons) {
            this.emoticons = emoticons;
        }

        @Override
        public final int getCount() {
            return emoticons.length;
        }

        @Override
        public final Object getItem(int i) {
            return emoticons[i];
        }

        @Override
        public final long getItemId(int i) {
            return 0;
        }

        @Override
        public final View getView(final int position, View v, ViewGroup viewGroup) {
            EmoticonViewHolder holder;
            // Rows are reused: a new row is inflated only when no convertView is given, and its
            // TextView is cached in the tag.
            if (v == null) {
                holder = new EmoticonViewHolder();
                v = LayoutInflater.from(getContext()).inflate(R.layout.emoticon, null, false);
                holder.textView = (TextView) v.findViewById(R.id.emoticon);
                v.setTag(holder);
            } else {
                holder = (EmoticonViewHolder) v.getTag();
            }
            holder.textView.setText((String) getItem(position));
            holder.textView.setTextColor(textColor);
            // The listener is rebuilt on every bind so that it captures the current position of a
            // reused row.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {                  	  
                    	String emoticon = ((String) getItem(position));
                    	listener.onTextInput(emoticon);
                    	// While the recent page is showing, the pick is only queued, so the recent
                    	// list does not change until the next flush. On other pages it moves to
                    	// the front of the recent list straight away.
                    	if (pager.getCurrentItem() == 0) {
                            synchronized (recentEmoticons.lock) {
                                recentEmoticons.pending.addLast(emoticon);
                            }
                        } else
                            recentEmoticons.addRecent(emoticon, true);
                    }
                }
            });

            return v;
        }

    }

    public KeyboardActionListener listener = null;

    /**
     * Tracks the last selected page so that reselecting the same page does not trigger a refresh.
     */
    private int currentPage = 0;

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int page) {
        if (currentPage != page) {
            // Returning to page 0 reloads its grid from getRecent, which merges the queued picks.
            // recentAdapter stays null until page 0 has been instantiated.
            if (page == 0 && recentAdapter != null) {
                recentAdapter.emoticons = recentEmoticons.getRecent().toArray(new String[]{});
                recentAdapter.notifyDataSetChanged();
            }
            currentPage = page;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The check covers calls that arrive before the constructor assigns recentEmoticons.
        if (recentEmoticons != null)
            recentEmoticons.saveRecent();
    }
}
