/*
 * A popup view with two swipe pages: page 0 is a TopMenuPopup menu, and page 1 is a list of quick
 * responses that types the tapped text through the KeyboardActionListener. Responses come from a
 * JSON list in shared preferences, or from a default string array when none is saved, and reload
 * when that preference changes. It also shows first-use guides: a top-bar settings hint with try
 * and got buttons, then a swipe hint, each dismissed for good by a preference flag.
 * setKeyboardActionListener must be called before the pages or buttons are used, with a LatinIME
 * wherever the keyboard is hidden.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.QuickResponseSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.TopBarSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.TopBarSettingsFreeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.billing.BillingUtils;
import com.miriria.widget.pageindicator.CirclePageIndicator;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates the hosting PopupWindow itself and hands it to the menu page. It becomes a preference
 * listener in onFinishInflate.
 */
public class TopMenuPopupViewPager extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Context
    public Context context;
    // Keyboard Action Listener to setup onClick actions
    KeyboardActionListener keyboardActionListener;
    // Window to host this view
    public PopupWindow popupWindow;

    TopMenuPagerAdapter pagerAdapter;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;

    private ListView responseListView;
    // Quick response list of user configured
    private ArrayList<String> quickResponses = new ArrayList<String> ();
    /**
     * Null until page 1 is instantiated; onSharedPreferenceChanged checks for that.
     */
    private QuickResponseAdapter responseAdapter;

    View setIndicatorView;
    private TextView tryButton;
    private TextView gotButton;
    View slideIndicatorView;

    /**
     * The window does not take focus and does not need an input method, so showing it leaves the
     * current editor's focus alone.
     */
    public TopMenuPopupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.context = context;
    }

    /**
     * Refills the same list object in place, so a QuickResponseAdapter built on it shows new items
     * after notifyDataSetChanged. A missing or empty preference falls back to the default array.
     */
    private void loadQuickResponses() {
        quickResponses.clear();
        String res = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_quick_response_list", null);
        List<String> data;
        if (TextUtils.isEmpty(res)) {
            data = Arrays.asList(getResources().getStringArray(R.array.default_quick_response));
            quickResponses.addAll(data);
        } else {
            Gson gson = new Gson();
            // A TypeToken carries the generic List<String> type that Gson cannot get from a plain
            // class.
            data = gson.fromJson(res, new TypeToken<List<String>> () {}.getType());
            quickResponses.addAll(data);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Loaded before the pager is set up, so page 1 has data when it is instantiated.
        loadQuickResponses();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);

        pagerAdapter = new TopMenuPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // The listener reads viewPager, so it is attached only after viewPager is assigned above.
        viewPager.addOnPageChangeListener(new QuickResponsePageListener(this));

        setIndicatorView = findViewById(R.id.set_indicator);
        slideIndicatorView = findViewById(R.id.slide_indicator);
        // Any touch on the swipe hint hides it, marks it seen for good, and consumes the touch.
        slideIndicatorView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                slideIndicatorView.setVisibility(GONE);
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putBoolean("pref_slide_left_guide_hint", true).apply();
                return true;
            }
        });

        tryButton = (TextView) findViewById(R.id.try_btn);
        // Hides the keyboard and opens the top bar settings. It then dismisses the top bar guide
        // and shows the shaking swipe hint, unless the swipe hint was already dismissed.
        tryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LatinIME) keyboardActionListener).requestHideSelf(0);

                // A new task is needed to start an activity from a non-activity context. Users
                // who are not premium get the free settings with its premium button.
                Intent intent = new Intent(context, BillingUtils.isPremiumUnlocked(context)
                        ? TopBarSettingsActivity.class : TopBarSettingsFreeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                setIndicatorView.setVisibility(GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                        "pref_top_bar_set_guide_hint", true).apply();

                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_slide_left_guide_hint", false)) {
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
                    if (shake != null) {
                        slideIndicatorView.setVisibility(VISIBLE);
                        slideIndicatorView.startAnimation(shake);
                    }
                } else {
                    slideIndicatorView.setVisibility(GONE);
                }

            }
        });
        gotButton = (TextView) findViewById(R.id.got_btn);
        // Same guide handoff as the try button, without hiding the keyboard or opening settings.
        gotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIndicatorView.setVisibility(GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                        "pref_top_bar_set_guide_hint", true).apply();

                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_slide_left_guide_hint", false)) {
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
                    if (shake != null) {
                        slideIndicatorView.setVisibility(VISIBLE);
                        slideIndicatorView.startAnimation(shake);
                    }
                } else {
                    slideIndicatorView.setVisibility(GONE);
                }
            }
        });

        // Hide both hints, then show the top bar guide if it has not been seen yet
        setIndicatorView.setVisibility(GONE);
        slideIndicatorView.setVisibility(GONE);
        // The top bar guide appears until it is dismissed; its try button leads every user to the
        // top bar settings of their kind.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "pref_top_bar_set_guide_hint", false)) {
            setIndicatorView.setVisibility(VISIBLE);
            // Only the try button shakes, not the whole guide.
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
            if (shake != null) tryButton.startAnimation(shake);
        }

        // After this, edits to the response list in settings reload page 1 through
        // onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardActionListener = listener;
    }

    /**
     * Other keys are ignored. The list is reloaded in place, and the adapter is refreshed only if
     * page 1 has been built.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_quick_response_list".equals(key)) {
            loadQuickResponses();
            if (responseAdapter != null) {
                responseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counts and reads from the list it was given, which is quickResponses itself, so in-place
     * reloads show after notifyDataSetChanged.
     */
    private final class QuickResponseAdapter extends ArrayAdapter<String> {

        private List<String> responses;

        public QuickResponseAdapter(Context context, List<String> items) {
            super(context, 0, items);
            responses = items;
        }

        @Override
        public final int getCount() {
            return responses.size();
        }

        /**
         * Reuses convertView when given. Each row types the text captured at bind time when
         * tapped.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final String text = responses.get(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout;
            if (convertView == null) {
                layout = inflater.inflate(R.layout.quick_response_item, null, false);
            } else {
                layout = convertView;
            }
            TextView responseItem = (TextView) layout.findViewById(R.id.response);
            responseItem.setText(text);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyboardActionListener.onTextInput(text);
                }
            });
            return layout;
        }
    }

    /**
     * Always two pages, inflated on demand and removed when the pager destroys them.
     */
    public final class TopMenuPagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            switch (position) {
                // The inflated root must be a TopMenuPopup. It receives the listener and the popup
                // window before it is added to the container.
                case 0: {
                    layout = LayoutInflater.from(container.getContext()).
                            inflate(R.layout.top_menu_popup, container, false);
                    ((TopMenuPopup) layout).setKeyboardActionListener(keyboardActionListener);
                    ((TopMenuPopup) layout).setPopupWindow(popupWindow);
                    break;
                }
                // Rebuilds the list with an edit footer. responseListView and responseAdapter are
                // replaced each time the pager re-creates this page.
                case 1: {
                    layout = LayoutInflater.from(container.getContext()).
                            inflate(R.layout.quick_response_view, container, false);
                    responseListView = (ListView) layout.findViewById(R.id.response_list);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View footerView = inflater.inflate(R.layout.quick_response_footer, null, false);
                    // The footer hides the keyboard, logs an event, and opens the quick response
                    // settings in a new task. Edits made there come back through
                    // onSharedPreferenceChanged.
                    footerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LatinIME) keyboardActionListener).requestHideSelf(0);
                            EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Edit QUICK_RESPONSE");
                            Intent intent = new Intent(context, QuickResponseSettingsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    TextView editButton = (TextView) footerView.findViewById(R.id.response);
                    editButton.setText(R.string.edit_response);
                    responseListView.addFooterView(footerView);
                    // Built on quickResponses itself, not a copy, so reloads reach this list.
                    responseAdapter = new QuickResponseAdapter(context, quickResponses);
                    responseListView.setAdapter(responseAdapter);
                    break;
                }
            }
            container.addView(layout);
            return layout;
        }
    }
}
