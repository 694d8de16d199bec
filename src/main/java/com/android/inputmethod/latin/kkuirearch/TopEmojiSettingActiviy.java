/*
 * Lets the user choose which emojis fill the keyboard's top row. onCreate builds a flat list of
 * pickable emojis from a style-dependent resource package, or from the app's own category arrays.
 * It loads the current row from the "prefs_top_row_emojis" JSON preference, or from the default
 * line array when none is saved, and shows both lists in two grids. Tapping a top-row cell stores
 * its position in selectedIndex. Tapping an emoji in the full grid writes it into that slot and
 * saves the whole row again as JSON, and the default button restores and saves the line array.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.android.inputmethod.keyboard.internal.EmojiCodeUtils;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconView;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopEmojiSettingActiviy extends AppCompatActivity {
	/**
	 * Default top-row emojis from R.array.emoji_line; copied into the row when nothing is saved
	 * and when the default button is pressed.
	 */
	ArrayList<String> lineEmojis = new ArrayList<>();
	/**
	 * The live top row: TopRowAdapter displays it, AllEmojiAdapter clicks edit it, and every
	 * change serializes the whole list.
	 */
	ArrayList<String> topRowEmojis = new ArrayList<>();
	/**
	 * Every pickable emoji in category order; the positions AllEmojiAdapter's click handler reads
	 * from.
	 */
	ArrayList<String> allEmojis = new ArrayList<>();
	/**
	 * Built-in category arrays, read only when the style package returns no category-name array.
	 */
	private static final int[] categoryArrays = {
			R.array.emoji_faces, R.array.emoji_objects, R.array.emoji_nature,
			R.array.emoji_places, R.array.emoji_symbols
	};
	GridView topRowGridView;
	GridView allEmojiGridView;
	TopRowAdapter topRowAdapter;
	AllEmojiAdapter allEmojiAdapter;
	Button previewButton;
	Button defaultButton;
	Button quitButton;
	MaterialDialog settingsDialog;
	View guideView;
	/**
	 * Slot in topRowEmojis that the next pick from the full grid replaces; starts at the first
	 * slot, and TopRowAdapter highlights it.
	 */
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_top_emoji_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopEmojiSettingActiviy.this.finish();
			}
		});
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.top_row_emoji_setting_title);
		}

		// The style is stored as a string, defaulting to "2" on KitKat and later and "0" before;
		// parseInt throws if the stored value is not numeric.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		int emojiStyle = Integer.parseInt(sharedPref.getString("kbd_emoji_style",
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));

		String stylePackage = getPackageName();
		String emojiResName = "emoji_category_name";
		// Picks the package whose resources supply the categories and the array that names them.
		// Style 2 and unlisted values keep the app package and "emoji_category_name". Styles 3 and
		// 5 switch package only when their stored version exceeds 27 or 16 respectively; otherwise
		// the app package stays.
		switch (emojiStyle) {
			case 0:
				emojiResName = "emoji_category_name_six";
				// falls through: style 0 also reads its categories from this package
			case 1:
				stylePackage = getPackageName();
				break;
			case 3:
				if (sharedPref.getInt("kbd_emoji_twitter_style_version", 0) > 27) {
					stylePackage = "com.emojifamily.emoji.keyboard.font.twitteremoji";
				}
				break;
			case 4:
				stylePackage = "com.emojifamily.emoji.keyboard.style.happyemoji";
				break;
			case 5:
				if (sharedPref.getInt("kbd_emoji_one_style_version", 0) > 16) {
					stylePackage = "com.emojifamily.emoji.keyboard.style.coloremoji";
				}
				break;
		}

		// Each entry of categoryNames names another string array in the same package; the
		// "emoji_emoticons" category is left out of the pickable set.
		String[] categoryNames = ThemeUtils.getPackageStringArray(this, stylePackage, emojiResName);
		allEmojis.clear();
		if (categoryNames != null) {
			for (String categoryName : categoryNames) {
				if (categoryName != null && !categoryName.equals("emoji_emoticons")) {
					String[] array = ThemeUtils.getPackageStringArray(this, stylePackage, categoryName);
					List<String> emojis = Arrays.asList(array);
					allEmojis.addAll(emojis);
				}
			}

		} else {
			// Fallback when the style package gives no category list: the app's own arrays are
			// concatenated in the order listed in categoryArrays.
			for (int i = 0; i < categoryArrays.length; i++) {
				List<String> emojis = Arrays.asList(getResources().getStringArray(categoryArrays[i]));
				allEmojis.addAll(emojis);
			}
		}

		lineEmojis.clear();
		List<String> emojis = Arrays.asList(getResources().getStringArray(R.array.emoji_line));
		lineEmojis.addAll(emojis);

		topRowEmojis.clear();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty or missing value means no row was ever saved, so the default line is copied;
		// otherwise Gson decodes a JSON string array, e.g. ["a","b"] yields a two-slot row.
		String topRowJson = prefs.getString("prefs_top_row_emojis", "");
		if (TextUtils.isEmpty(topRowJson)) {
			topRowEmojis.addAll(lineEmojis);
		} else {
			Gson gson = new Gson();
			List<String> topEmojis = gson.fromJson(topRowJson, new TypeToken<List<String>>() {
			}.getType());
			topRowEmojis.addAll(topEmojis);
		}


		// Both adapters wrap these same list objects, so later in-place edits appear after
		// notifyDataSetChanged.
		allEmojiGridView = (GridView) findViewById(R.id.all_emoji_gridview);
		allEmojiAdapter = new AllEmojiAdapter(this, allEmojis);
		allEmojiGridView.setAdapter(allEmojiAdapter);

		topRowGridView = (GridView) findViewById(R.id.top_emoji_gridview);
		topRowAdapter = new TopRowAdapter(this, topRowEmojis);
		topRowGridView.setAdapter(topRowAdapter);

		previewButton = (Button) findViewById(R.id.preview_btn);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// If this keyboard is not enabled, the setup dialog activity is launched with a
				// "Preview" extra instead of the preview dialog.
				boolean ok = SetupActivity.isImeEnabled(TopEmojiSettingActiviy.this, imm);
				if (!ok) {
					Intent intent = new Intent(TopEmojiSettingActiviy.this, KeyboardSetupDialogActivity.class);
					intent.putExtra("startPreviewComponent", "Preview");
					startActivity(intent);
				} else {
					settingsDialog = new MaterialDialog.MaterialDialogBuilder(TopEmojiSettingActiviy.this)
							.title(R.string.keyboard_theme_preview)
							.customView(R.layout.text_in_preview_dialog)
							.positiveText(R.string.dialog_ok)
							.applyDefaults()
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									// On OK the activity window is set to keep the soft keyboard
									// hidden, and the keyboard is dismissed using the dialog
									// field's window token.
									TopEmojiSettingActiviy.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
									imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
								}
							})
							.build();
					// Anchors the dialog to the top of the screen so the soft keyboard shown below
					// does not cover its text field.
					settingsDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					settingsDialog.show();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

					// Requires the root of text_in_preview_dialog to be an EditText, or this cast
					// fails.
					final EditText editText = (EditText) settingsDialog.customView;
					// show the keyboard once the dialog's text field is laid out
					editText.postDelayed(new Runnable() {
						@Override
						public void run() {
							settingsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
							imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
						}
					}, 100L);
				}
			}
		});

		defaultButton = (Button) findViewById(R.id.default_btn);
		defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing and refilling keeps the same list object the adapter holds, so the grid
				// refreshes. The saved JSON then equals the default line.
				topRowEmojis.clear();
				topRowEmojis.addAll(lineEmojis);
				topRowAdapter.notifyDataSetChanged();

				Gson gson = new Gson();
				String json = gson.toJson(topRowEmojis);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this);
				pref.edit().putString("prefs_top_row_emojis", json)
						.apply();
			}
		});

		quitButton = (Button) findViewById(R.id.quit_btn);
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopEmojiSettingActiviy.this.finish();
			}
		});

		// A one-time guide overlay: tapping it hides it and stores a flag that the check below
		// reads on later launches.
		guideView = findViewById(R.id.guide_view);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideView.setVisibility(View.GONE);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this);
				pref.edit().putBoolean("pref_top_row_setting_guide", true).apply();
			}
		});

		boolean guideShown = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_top_row_setting_guide", false);
		if (guideShown) {
			guideView.setVisibility(View.GONE);
		} else {
			guideView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is keyed by the title string; onPause ends the same name, so each start
		// has a matching end.
		MobclickAgent.onPageStart(getString(R.string.top_row_emoji_setting_title));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.top_row_emoji_setting_title));
		MobclickAgent.onPause(this);
	}

	/**
	 * Renders topRowEmojis and moves the selection; it reads and writes the activity's
	 * selectedIndex.
	 */
	private final class TopRowAdapter extends ArrayAdapter<String> {
		private List<String> items;

		public TopRowAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// A recycled convertView is reused; a new item is inflated only when none is supplied.
			View itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.top_row_emoji_grid_item, null, false);
			}

			EmojiconView tv = (EmojiconView) itemView.findViewById(R.id.emoji);

			// The style is re-read for every cell, so the grid follows the current preference;
			// Integer.decode parses the same decimal string, e.g. "2" gives 2.
			String style = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
					.getString("kbd_emoji_style",
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0");
			String text = items.get(position);
			String content;
			String emojiId = "";
			// getCode is called only to test whether the text is an encoded emoji. A
			// NumberFormatException leaves emojiId empty and shows the text unchanged.
			try {
				EmojiCodeUtils.getCode(text);
				content = EmojiCodeUtils.getLabel(text);
				emojiId = EmojiCodeUtils.getEmojiId(text);
			} catch (NumberFormatException e) {
				// not an encoded emoji: show the raw text
				content = text;
			}
			tv.setmEmojiStyle(Integer.decode(style));
			tv.setmEmojiId(emojiId);
			tv.setText(content);

			// The highlight comes from selectedIndex rather than view state, so recycled views
			// never carry a stale highlight.
			if (position == selectedIndex) {
				tv.setBackgroundResource(R.drawable.btn_keyboard_key_light_pressed_holo);
			} else {
				tv.setBackgroundResource(R.drawable.btn_keyboard_key_light_normal_holo);
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Redrawing the whole grid clears the old highlight and draws the new one.
					selectedIndex = position;
					topRowAdapter.notifyDataSetChanged();
				}
			});

			return itemView;
		}
	}

	/**
	 * Renders allEmojis; a tap copies the tapped emoji into the selected top-row slot.
	 */
	private final class AllEmojiAdapter extends ArrayAdapter<String> {
		private List<String> items;

		public AllEmojiAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.top_row_all_emoji_grid_item, null, false);
			}

			EmojiconView et = (EmojiconView) itemView.findViewById(R.id.emoji);
			String style = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this)
					.getString("kbd_emoji_style",
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0");
			String text = items.get(position);
			String content;
			String emojiId = "";
			try {
				EmojiCodeUtils.getCode(text);
				content = EmojiCodeUtils.getLabel(text);
				emojiId = EmojiCodeUtils.getEmojiId(text);
			} catch (NumberFormatException e) {
				// not an encoded emoji: show the raw text
				content = text;
			}
			et.setmEmojiStyle(Integer.decode(style));
			et.setmEmojiId(emojiId);
			et.setText(content);

			// Taps are taken by the click_view child rather than the whole item view.
			View mClick = itemView.findViewById(R.id.click_view);
			mClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// replace the selected top-row slot with the tapped emoji and persist the row
					String text = allEmojis.get(position);
					// With selectedIndex 2 and tapped position 10, slot 2 becomes allEmojis[10].
					// The row length never changes, and the selection stays put, so further taps
					// keep replacing slot 2. The full row is then re-saved asynchronously with
					// apply.
					topRowEmojis.set(selectedIndex, text);
					topRowAdapter.notifyDataSetChanged();

					Gson gson = new Gson();
					String json = gson.toJson(topRowEmojis);
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TopEmojiSettingActiviy.this);
					pref.edit().putString("prefs_top_row_emojis", json)
							.apply();
				}
			});

			mClick.setBackgroundResource(R.drawable.top_emoji_setting_grid_bg);

			return itemView;
		}
	}

}
