/*
 * Lets the user choose the keyboard's emoji style from a grid and saves the choice in the default
 * shared preferences under "kbd_emoji_style" as a one-digit string. The grid's items come from
 * sEmojiStyles. Position 0 reuses a single native preview view built from text labels, and every
 * other position inflates a card whose preview image depends on whether that style's add-on
 * package is installed. A tap either saves the style or opens the add-on's market page, then
 * refreshes the grid and logs an event. While resumed, the fragment listens for changes to the
 * style key, so the selection marker also follows changes made elsewhere. Creating the view may
 * show a one-time font install dialog, and it marks three prompt flags as seen.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.keyboard.internal.EmojiCodeUtils;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.miriria.market.utils.AppMarketHelper;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.searchbox.ui.AutoFitGridView;

public class EmojiSettingFragment extends BaseFragment {

    private static final String TAG = EmojiSettingFragment.class.getSimpleName();

    /**
     * Integer style codes. The string constants below hold the same digits, so Integer.decode of a
     * stored string gives back the matching int; for example "3" decodes to 3, which is
     * EMOJI_STYLE_INT_TWITTER.
     */
    public static final int EMOJI_STYLE_INT_ANDROID = 0;
    public static final int EMOJI_STYLE_INT_COLORFUL = 1;
    public static final int EMOJI_STYLE_INT_NATIVE = 2;
    public static final int EMOJI_STYLE_INT_TWITTER = 3;
    public static final int EMOJI_STYLE_INT_EMOJIONE = 4;
    public static final int EMOJI_STYLE_INT_EMOJIONE_COLOR = 5;

    public static final String EMOJI_STYLE_ANDROID = "0";
    public static final String EMOJI_STYLE_COLORFUL = "1";
    public static final String EMOJI_STYLE_NATIVE = "2";
    public static final String EMOJI_STYLE_TWITTER = "3";
    public static final String EMOJI_STYLE_EMOJIONE = "4";
    public static final String EMOJI_STYLE_EMOJI_ONE_COLOR = "5";

    public static final String COLORFUL_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.font.colorful";
    public static final String TWITTER_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.font.twitteremoji";
    public static final String EMOJI_FONT_PACKAGE_NAME = "com.monotype.android.font.kakaFont";
    public static final String EMOJIONE_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.happyemoji";
    public static final String EMOJIONE_COLOR_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.coloremoji";

    /**
     * Each of these three flags is set to true every time this fragment's view is created.
     */
    public static final String PREFS_TWITTER_EMOJI_PROMPT = "prefs_twitter_emoji_prompt";
    public static final String PREFS_EMOJIONE_COLOR_EMOJI_PROMPT = "prefs_emojione_color_emoji_prompt";
    public static final String PREFS_POPUP_PROMPT_RECENT_TIME = "prefs_popup_prompt_recent_time";
    public static final String PREFS_OLD_USER_UPGRADE_EMOJI_PROMPT = "prefs_old_user_upgrade_emoji_prompt";

    public static final String EMOJI_CONFIG_CATEGORY_ICON_RESOURCE_NAME = "emoji_category_icons";
    public static final String EMOJI_CONFIG_CATEGORY_ARRAY_RESOURCE_NAME = "emoji_category_name";
    public static final String EMOJI_CONFIG_CATEGORY_SIX_ICON_RESOURCE_NAME = "emoji_category_icons_six";
    public static final String EMOJI_CONFIG_CATEGORY_SIX_ARRAY_RESOURCE_NAME = "emoji_category_name_six";

    /**
     * Written once, just before the font prompt is first shown, so the prompt never appears again.
     */
    private static final String PREFS_FONT_PROMPT_SHOWN = "emoji_font_download_prompt_shown";
    private static final String VENDOR_SAMSUNG = "samsung";
    /**
     * The order here sets the grid positions: 0 native, 1 twitter, 2 android, 3 emojione color.
     * getView depends on native being at position 0, because it serves that slot with the shared
     * mNativeEmojiPreview.
     */
    private static final int[] sEmojiStyles = {
            EMOJI_STYLE_INT_NATIVE,
            EMOJI_STYLE_INT_TWITTER,
            EMOJI_STYLE_INT_ANDROID,
            EMOJI_STYLE_INT_EMOJIONE_COLOR,
    };

    private AutoFitGridView mGridView;
    private EmojiGridViewAdapter mGridViewAdapter;
    /**
     * Inflated once per onCreateView and returned for position 0 on every getView call, so its
     * indicator is updated in place.
     */
    private View mNativeEmojiPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This must run before the adapter is attached, because getView for position 0 returns
        // this view and would otherwise hit a null.
        initNativeEmojiPreview(inflater);

        View root = inflater.inflate(R.layout.fragment_emoji_style_setting, container, false);

        mGridView = (AutoFitGridView) root.findViewById(R.id.emoji_gridview);
        mGridViewAdapter = new EmojiGridViewAdapter();
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new EmojiStyleOnClickListener());

        // isShowFontPrompt records the shown flag as a side effect, so this dialog appears at most
        // once per install.
        if (isShowFontPrompt()) {
            MaterialDialog promptInstallFontDialog = new MaterialDialog
                    .MaterialDialogBuilder(getActivity())
                    .title(R.string.install_samsung_font_title)
                    .titleStyle()
                    .content(R.string.install_samsung_font_prompt)
                    .positiveText(R.string.dialog_ok)
                    .positiveStyle()
                    .negativeText(R.string.dialog_cancel)
                    .accentColorRes(R.color.accent_color)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            AppMarketHelper.openUrl(getActivity(), "market://details?id=" + EMOJI_FONT_PACKAGE_NAME);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    })
                    .build();

            promptInstallFontDialog.show();
        }

        // Fires only when the basic emojione add-on is present and the color one is absent.
        if (!isInstalled(getActivity(), EMOJIONE_COLOR_EMOJI_PACKAGE_NAME) && isInstalled(getActivity(), EMOJIONE_EMOJI_PACKAGE_NAME)) {
            EventTracker.handleEmojioneUpgrade(getActivity());
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each flag uses its own editor and a synchronous commit, so all three are on disk before
        // the view is returned.
        sharedPreferences.edit().putBoolean(PREFS_TWITTER_EMOJI_PROMPT, true).commit();
        sharedPreferences.edit().putBoolean(PREFS_EMOJIONE_COLOR_EMOJI_PROMPT, true).commit();
        sharedPreferences.edit().putBoolean(PREFS_OLD_USER_UPGRADE_EMOJI_PROMPT, true).commit();

        return root;
    }

    /**
     * getPackageInfo throws when the package is unknown. Any exception here is treated as not
     * installed, and its stack trace is printed.
     */
    private boolean isInstalled(Context context, String packageName) {
        boolean isInstalled;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * Returns true only when all of these hold: the font package is missing, the manufacturer
     * string contains VENDOR_SAMSUNG in lower case, the API level is above HONEYCOMB_MR2 (13) and
     * below KITKAT (19), so 14 to 18, and the prompt has not been shown before.
     */
    private boolean isShowFontPrompt() {

        if (isInstalled(getActivity(), EMOJI_FONT_PACKAGE_NAME)) {
            return false;
        }

        if (!Build.MANUFACTURER.toLowerCase().contains(VENDOR_SAMSUNG)) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return false;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isShow = sharedPreferences.getBoolean(PREFS_FONT_PROMPT_SHOWN, false);

        if (isShow) {
            return false;
        }

        // The flag is committed before the caller shows the dialog, so dismissing it or leaving
        // the screen still counts as shown.
        sharedPreferences.edit().putBoolean(PREFS_FONT_PROMPT_SHOWN, true).commit();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return so the preview images pick up add-ons installed while the user was
        // away in the market app.
        if (mGridViewAdapter != null) {
            mGridViewAdapter.notifyDataSetChanged();
        }
        // Paired with the unregister call in onPause, so callbacks arrive only while the fragment
        // is resumed.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);

        //友盟数据统计
        MobclickAgent.onPageStart("Emoji Style");
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        //友盟数据统计
        MobclickAgent.onPageEnd("Emoji Style");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Other keys are passed to the base class only. A change to the style key re-renders the
        // grid so the indicator moves.
        if ("kbd_emoji_style".equals(key)) {
            if (mGridViewAdapter != null) {
                mGridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resolves view ids tx0 to tx8 by name at run time, then sets each TextView to the label that
     * EmojiCodeUtils gives for the matching entry of R.array.emoji_faces. The array needs at least
     * nine entries, and each id must exist in the inflated layout.
     */
    private void initNativeEmojiPreview(LayoutInflater inflater) {
        mNativeEmojiPreview = inflater.inflate(R.layout.griditem_native_emoji_style, null, false);
        Context context = getActivity();
        String packageName = context.getPackageName();
        int emojiTextIds[] = new int[9];
        for (int i = 0; i < 9; i++) {
            String idName = "tx" + String.valueOf(i);
            int id = MediaUtils.getResourceId(context, idName, "id", packageName);
            emojiTextIds[i] = id;
        }
        for (int i = 0; i < emojiTextIds.length; i++) {
            TextView emojiTextView = (TextView) mNativeEmojiPreview.findViewById(emojiTextIds[i]);
            String faceCode = getResources().getStringArray(R.array.emoji_faces)[i];
            String emojiString = EmojiCodeUtils.getLabel(faceCode);
            emojiTextView.setText(emojiString);
        }
    }

    /**
     * Maps the tapped position to a style code through sEmojiStyles. Styles without an add-on are
     * saved at once; add-on styles are saved only if their package is installed, and otherwise the
     * store page opens. The event name is a prefix plus the outcome; for example, tapping position
     * 1 without the twitter add-on logs "EmojiSettingFragment_Twitter_Store".
     */
    final class EmojiStyleOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                      final long id) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            String emojiStyleStr = "EmojiSettingFragment_";
            switch (sEmojiStyles[position]) {
                case EMOJI_STYLE_INT_ANDROID:
                    // apply updates the in-memory preferences right away, so the
                    // notifyDataSetChanged call below already reads the new value even though the
                    // disk write is asynchronous.
                    sharedPreferences.edit().putString("kbd_emoji_style", EMOJI_STYLE_ANDROID).apply();
                    emojiStyleStr += "Android";
                    break;
                case EMOJI_STYLE_INT_NATIVE:
                    sharedPreferences.edit().putString("kbd_emoji_style", EMOJI_STYLE_NATIVE).apply();
                    emojiStyleStr += "Native";
                    // Below KITKAT the style is still saved, and the user is only shown a reminder
                    // toast.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(getActivity(), getString(R.string.native_emoji_reminder_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EMOJI_STYLE_INT_TWITTER:
                    if (isInstalled(getActivity(), TWITTER_EMOJI_PACKAGE_NAME)) {
                        sharedPreferences.edit().putString("kbd_emoji_style", EMOJI_STYLE_TWITTER).apply();
                        emojiStyleStr += "TwitterApplied";
                    } else {
                        AppMarketHelper.openUrl(getActivity(), "market://details?id=" + TWITTER_EMOJI_PACKAGE_NAME);
                        emojiStyleStr += "Twitter_Store";
                    }
                    break;
                case EMOJI_STYLE_INT_COLORFUL:
                    if (sharedPreferences.getBoolean("pref_is_prime_user_before_300", false) ||
                            isInstalled(getActivity(), COLORFUL_EMOJI_PACKAGE_NAME)) {
                        emojiStyleStr += "ColorfulApplied";
                    } else {
                        AppMarketHelper.openUrl(getActivity(), "market://details?id=" + COLORFUL_EMOJI_PACKAGE_NAME);
                        emojiStyleStr += "Colorful_Store";
                    }
                    break;
                case EMOJI_STYLE_INT_EMOJIONE:
                    if (isInstalled(getActivity(), EMOJIONE_EMOJI_PACKAGE_NAME)) {
                        sharedPreferences.edit().putString("kbd_emoji_style", EMOJI_STYLE_EMOJIONE).apply();
                        emojiStyleStr += "EmojioneApplied";
                    } else {
                        AppMarketHelper.openUrl(getActivity(), "market://details?id=" + EMOJIONE_EMOJI_PACKAGE_NAME);
                        emojiStyleStr += "Emojione_Store";
                    }
                    break;
                case EMOJI_STYLE_INT_EMOJIONE_COLOR:
                    if (isInstalled(getActivity(), EMOJIONE_COLOR_EMOJI_PACKAGE_NAME)) {
                        sharedPreferences.edit().putString("kbd_emoji_style", EMOJI_STYLE_EMOJI_ONE_COLOR).apply();
                        emojiStyleStr += "EmojioneColorApplied";
                    } else {
                        AppMarketHelper.openUrl(getActivity(), "market://details?id=" + EMOJIONE_COLOR_EMOJI_PACKAGE_NAME);
                        emojiStyleStr += "Emojione_Color_Store";
                    }
                    break;
                default:
                    break;
            }
            // Redraws at once so the selection indicator moves. When the store was opened instead,
            // the redraw leaves the selection unchanged.
            mGridViewAdapter.notifyDataSetChanged();

            EventTracker.logEvent(getActivity().getApplication(), emojiStyleStr);
        }

    }

    /**
     * Items are identified only by position. getItem and getItemId both return the index, which
     * sEmojiStyles turns into a style code.
     */
    final class EmojiGridViewAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return sEmojiStyles.length;
        }

        @Override
        public final Object getItem(final int position) {
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View v, final ViewGroup parent) {

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            // With no saved style, the default is native on KITKAT and above and android below it.
            // This matches the toast condition in the click handler.
            String emojiStyle = sharedPreferences.getString("kbd_emoji_style",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? EMOJI_STYLE_NATIVE : EMOJI_STYLE_ANDROID);
            final ImageView selectIndcator;

            // convertView is ignored. Position 0 always returns the shared preview, and each other
            // position inflates a fresh card.
            if (position == 0) {
                selectIndcator = (ImageView) mNativeEmojiPreview.findViewById(R.id.selected_indicator);
                // Integer.decode turns the stored digit string into the int code for comparison;
                // for example "2" matches EMOJI_STYLE_INT_NATIVE.
                if (EMOJI_STYLE_INT_NATIVE == Integer.decode(emojiStyle)) {
                    selectIndcator.setVisibility(View.VISIBLE);
                } else {
                    selectIndcator.setVisibility(View.GONE);
                }
                v = mNativeEmojiPreview;
            } else {
                int emojiStyle_int = sEmojiStyles[position];
                v = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_emoji_style_setting, null);

                TextView styleName = (TextView) v.findViewById(R.id.style_name);
                selectIndcator = (ImageView) v.findViewById(R.id.selected_indicator);
                ImageView previewImg = (ImageView) v.findViewById(R.id.preview_img);

                // Add-on styles show the "_new" preview drawable while their package is missing,
                // and the normal preview once it is installed. The installed state is checked
                // again on every getView call.
                switch (emojiStyle_int) {
                    case EMOJI_STYLE_INT_TWITTER:
                        if (isInstalled(getActivity(), TWITTER_EMOJI_PACKAGE_NAME)) {
                            previewImg.setImageResource(R.drawable.twitter_emoji_preview);
                        } else {
                            previewImg.setImageResource(R.drawable.twitter_emoji_preview_new);
                        }
                        styleName.setText(R.string.twitter_emoji_title);
                        break;
                    case EMOJI_STYLE_INT_COLORFUL:
                    case EMOJI_STYLE_INT_ANDROID:
                        previewImg.setImageResource(R.drawable.android_emoji_preview);
                        styleName.setText(R.string.android_emoji_title);
                        break;
                    case EMOJI_STYLE_INT_EMOJIONE:
                        if (isInstalled(getActivity(), EMOJIONE_EMOJI_PACKAGE_NAME)) {
                            previewImg.setImageResource(R.drawable.emojione_emoji_preview);
                        } else {
                            previewImg.setImageResource(R.drawable.emojione_emoji_preview_new);
                        }
                        styleName.setText(R.string.emojione_emoji_title);
                        break;
                    case EMOJI_STYLE_INT_EMOJIONE_COLOR:
                        if (isInstalled(getActivity(), EMOJIONE_COLOR_EMOJI_PACKAGE_NAME)) {
                            previewImg.setImageResource(R.drawable.emojione_emoji_preview);
                        } else {
                            previewImg.setImageResource(R.drawable.emojione_emoji_preview_new);
                        }
                        styleName.setText(R.string.emojione_emoji_title);
                        break;
                }

                // Only the card whose code equals the saved style shows its indicator; for
                // example, a saved "5" lights position 3.
                if (emojiStyle_int == Integer.decode(emojiStyle)) {
                    selectIndcator.setVisibility(View.VISIBLE);
                } else {
                    selectIndcator.setVisibility(View.GONE);
                }
            }
            return v;
        }
    }

}
