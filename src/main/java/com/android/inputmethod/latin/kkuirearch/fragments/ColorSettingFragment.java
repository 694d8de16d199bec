/*
 * Lets the user switch custom keyboard colors on or off and pick a color for each of nine keyboard
 * parts, stored as ints in the default shared preferences. Four parallel arrays, indexed by grid
 * position, hold each cell's label, on icon, off icon and preference key. Position 0 is the on/off
 * switch and positions 1 to 9 are colors. The adapter reads the preferences each time it draws a
 * cell, and the click listener writes them and calls notifyDataSetChanged so the grid redraws.
 * Static helpers let other code read the switch or a color and build a pressed-state background
 * from a color.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.ColorPickerDialog;

public class ColorSettingFragment extends BaseFragment {

    /**
     * Preference keys shared with code that reads these colors; changing a string orphans values
     * already saved under the old key.
     */
    public static final String PREF_KEY_SUGGEST_BG_COLOR = "pref_theme_suggest_bkcolor";
    public static final String PREF_KEY_PREVIEW_BG_COLOR = "pref_theme_preview_bkcolor";
    public static final String PREF_KEY_KEYBOARD_BG_COLOR = "pref_theme_keyboard_bg";
    public static final String PREF_KEY_KEY_BG_COLOR = "pref_theme_key_background_color";
    public static final String PREF_KEY_HINT_TEXT_COLOR = "pref_theme_hint_text_color";
    public static final String PREF_KEY_PREVIEW_TEXT_COLOR = "pref_theme_preview_text_color";
    public static final String PREF_KEY_SUGGEST_TEXT_COLOR = "pref_theme_suggest_text_color";
    public static final String PREF_KEY_GESTURE_TRAIL_COLOR = "pref_theme_gesture_trail_color";
    public static final String PREF_KEY_TEXT_COLOR = "pref_theme_key_textcolor";
    /**
     * A boolean switch, while the other nine keys hold ARGB ints.
     */
    public static final String PREF_KEY_USE_CUSTOM_COLOR = "pref_theme_key_use_custom_color";
    /**
     * The four arrays are indexed by grid position and must keep the same length and order;
     * getCount takes its size from mColorSettingPrefs.
     */
    private final int[] mColorSettingNames = {
            R.string.color_setting_on,
            R.string.color_setting_gesture_trail,
            R.string.color_setting_key,
            R.string.color_setting_preview_key,
            R.string.color_setting_suggestion_key,
            R.string.color_setting_hint_color,
            R.string.color_setting_key_bg,
            R.string.color_setting_preview_bg,
            R.string.color_setting_suggestion_bg,
            R.string.color_setting_keyboard_bg};
    /**
     * Icon for each cell while custom colors are on.
     */
    private final int[] mColorOnResIds = {
            R.drawable.color_setting_on,
            R.drawable.color_setting_gesture_trail_on,
            R.drawable.color_setting_key_on,
            R.drawable.color_setting_preview_key_on,
            R.drawable.color_setting_suggestion_key_on,
            R.drawable.color_setting_hint_on,
            R.drawable.color_setting_key_bg_on,
            R.drawable.color_setting_preview_bg_on,
            R.drawable.color_setting_suggestion_bg_on,
            R.drawable.color_setting_keyboard_bg_on};
    /**
     * Icon for each cell while custom colors are off.
     */
    private final int[] mColorOffResIds = {
            R.drawable.color_setting_off,
            R.drawable.color_setting_gesture_trail_off,
            R.drawable.color_setting_key_off,
            R.drawable.color_setting_preview_key_off,
            R.drawable.color_setting_suggestion_key_off,
            R.drawable.color_setting_hint_off,
            R.drawable.color_setting_key_bg_off,
            R.drawable.color_setting_preview_bg_off,
            R.drawable.color_setting_suggestion_bg_off,
            R.drawable.color_setting_keyboard_bg_off};
    /**
     * Preference key for each cell; index 0 is the switch, so the click listener and getView treat
     * position 0 apart.
     */
    private final String[] mColorSettingPrefs = {
            PREF_KEY_USE_CUSTOM_COLOR,
            PREF_KEY_GESTURE_TRAIL_COLOR,
            PREF_KEY_TEXT_COLOR,
            PREF_KEY_PREVIEW_TEXT_COLOR,
            PREF_KEY_SUGGEST_TEXT_COLOR,
            PREF_KEY_HINT_TEXT_COLOR,
            PREF_KEY_KEY_BG_COLOR,
            PREF_KEY_PREVIEW_BG_COLOR,
            PREF_KEY_SUGGEST_BG_COLOR,
            PREF_KEY_KEYBOARD_BG_COLOR};
    private GridView mColorGridView;
    private ColorGridViewAdapter mGridViewAdapter;

    public static boolean isCustomColorEnable(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREF_KEY_USE_CUSTOM_COLOR, false);
    }

    /**
     * Returns 0x00FFFFFF, white with zero alpha, when no color is saved; the picker and the
     * Default button use the same value.
     */
    public static int getColorSettingValue(final Context context, final String colorSettingPref) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt(colorSettingPref, 0x00FFFFFF);
    }

    /**
     * Builds a background that shows originColor normally and a more transparent copy when
     * pressed. Subtracting 0x44000000 lowers only the alpha byte when that byte is at least 0x44,
     * so 0xFF336699 becomes 0xBB336699.
     */
    public static StateListDrawable getBackGroundSelector(final int originColor) {
        final StateListDrawable rCorpusBgSelector = new StateListDrawable();
        final ColorDrawable drawable = new ColorDrawable(originColor - 0x44000000);
        // States are matched in the order they were added, so the pressed state must come before
        // the empty catch-all set.
        rCorpusBgSelector.addState(new int[]{android.R.attr.state_pressed}, drawable);
        rCorpusBgSelector.addState(new int[]{}, new ColorDrawable(originColor));
        return rCorpusBgSelector;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_color_setting, container, false);
        mColorGridView = (GridView) rootView.findViewById(R.id.color_gridview);
        // A new adapter is built with each view, and it reads preferences on every draw rather
        // than caching them.
        mGridViewAdapter = new ColorGridViewAdapter();
        mColorGridView.setAdapter(mGridViewAdapter);
        mColorGridView.setOnItemClickListener(new ColorGridItemClickListener());
        return rootView;
    }

    @Override
    public void onPageSelected() {
        // Redraws when the page is shown again, so cells pick up any preference values written
        // since the last draw.
        if (mGridViewAdapter != null) {
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.color_tab));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.color_tab));

    }

    final class ColorGridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view,
                                      final int position, final long id) {

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // Position 0 toggles the switch; every other position opens a color picker for that
            // cell's key.
            if (position == 0) {

                final boolean currentCustomColor = prefs.getBoolean(
                        PREF_KEY_USE_CUSTOM_COLOR, false);
                // commit writes synchronously, so the redraw that follows reads the new value.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(
                        PREF_KEY_USE_CUSTOM_COLOR, !currentCustomColor).commit();
                mGridViewAdapter.notifyDataSetChanged();
            } else {
                final String pref_key = mColorSettingPrefs[position];
                // The picker opens on the saved color, or on transparent white if none is saved.
                final int color = prefs.getInt(pref_key, 0x00FFFFFF);

                final ColorPickerDialog colorDialog = new ColorPickerDialog(getActivity(), color);
                // The alpha slider is shown so a color's transparency can be picked too; the saved
                // int keeps the alpha byte.
                colorDialog.colorPicker.setAlphaSliderVisible(true);
                colorDialog.colorPicker.setAlphaSliderText("Transparency");
                colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                final SharedPreferences.Editor editor = prefs.edit();
                                // Saving a color also turns custom colors on, so the choice takes
                                // effect at once.
                                editor.putInt(pref_key,
                                        colorDialog.colorView.getColor());
                                editor.putBoolean(PREF_KEY_USE_CUSTOM_COLOR,
                                        true);
                                editor.commit();
                                mGridViewAdapter
                                        .notifyDataSetChanged();
                                // For the keyboard or suggestion background, the saved portrait
                                // background string is set to null and the custom wallpaper flag
                                // is turned off, each in its own commit after the color is saved.
                                if (PREF_KEY_KEYBOARD_BG_COLOR
                                        .equals(pref_key)
                                        || PREF_KEY_SUGGEST_BG_COLOR
                                        .equals(pref_key)) {
                                    prefs.edit()
                                            .putString(
                                                    "pref_key_keyboard_portrait_bg",
                                                    null)
                                            .commit();
                                    prefs.edit()
                                            .putBoolean(
                                                    "pref_key_use_custom_wallpaper",
                                                    false)
                                            .commit();
                                }
                            }
                        });
                // Cancel closes the dialog without writing anything.
                colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                            }
                        });
                colorDialog.setButton(
                        DialogInterface.BUTTON_NEUTRAL,
                        getString(R.string.pref_color_default),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                final SharedPreferences.Editor editor = prefs
                                        .edit();
                                // Default resets the key to the unset value 0x00FFFFFF but still
                                // turns custom colors on.
                                editor.putInt(pref_key, 0x00FFFFFF);
                                editor.putBoolean(
                                        PREF_KEY_USE_CUSTOM_COLOR,
                                        true);
                                editor.commit();
                                mGridViewAdapter
                                        .notifyDataSetChanged();
                            }
                        });
                colorDialog.show();
            }
        }
    }

    final class ColorGridViewAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            // Ten cells, one for each preference key.
            return mColorSettingPrefs.length;
        }

        @Override
        public final Object getItem(int position) {
            // Items are just their positions; getView reads the state straight from preferences.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final String pref_key = mColorSettingPrefs[position];
            // Reuses a recycled cell when one is given; no view holder is kept, so each call looks
            // up both children again.
            final View view = convertView != null ? convertView : LayoutInflater.from(
                            getActivity()).inflate(
                            R.layout.griditem_color_setting, mColorGridView, false);

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

            final boolean isCustom = prefs.getBoolean(PREF_KEY_USE_CUSTOM_COLOR, false);
            TextView label = (TextView) view.findViewById(R.id.color_name);
            if (position == 0) {
                // The switch cell's label shows the current state instead of
                // mColorSettingNames[0].
                label.setText(isCustom ? R.string.color_setting_on : R.string.color_setting_off);
            } else {
                label.setText(mColorSettingNames[position]);
            }

            final ImageView imageView = (ImageView) view.findViewById(R.id.color_img);
            // Every cell, the switch included, swaps between on and off icons according to the
            // switch.
            imageView.setImageResource(isCustom ? mColorOnResIds[position]
                    : mColorOffResIds[position]);
            if (position != 0) {
                // The color shows as the icon's background. With custom colors off, every cell
                // shows transparent white whatever is saved.
                imageView.setBackgroundColor(isCustom ? prefs.getInt(pref_key, 0x00FFFFFF)
                        : 0x00FFFFFF);
            }

            return view;
        }
    }
}
