/*
 * Shows one page of emoji in a GridView. The page holds either a given array or, for page type 0,
 * the recent list from an EmojiView.RecentManager. Callers set the listener, recent manager and
 * page type, then call setEmojiArray, which binds an EmojiAdapter and picks the grid spacing from
 * the stored emoji style preference. The adapter draws each cell as an EmojiconView in the custom
 * or theme text color. On click it sends text or a press, code and release sequence to the
 * KeyboardActionListener, then records the emoji as recent.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.inputmethod.keyboard.internal.EmojiCodeUtils;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconView;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayList;

/**
 * Emoji Pages Class
 */
public class EmojiPageView extends LinearLayout {
	/**
	 * Kept for reading the default shared preferences in getCurrentEmojiStyle and in getView.
	 */
	private Context context;
	private KeyboardActionListener keyboardActionListener;
	/**
	 * Resolved once in the constructor and used for cells whenever the custom color is not
	 * applied.
	 */
	private int textColor;

	public EmojiPageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
	}

	public EmojiPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		// Reads the Keyboard_Key attributes with R.style.KeyboardView as the default style;
		// keyTextColor falls back to 0 when absent.
		final TypedArray keyAttr = context.obtainStyledAttributes(attrs,
		R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
		this.textColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);
		// An applied theme overrides the styled color with the theme's "keyTextColor" value.
		if (ThemeUtils.isThemeApplied(getContext())) {
			this.textColor = ThemeUtils
							.getThemeColor(getContext(),
							ThemeUtils.getCurrentThemeId(getContext()),
							"keyTextColor");
		}

		keyAttr.recycle();
	}

	public void setKeyboardActionListener(
			final KeyboardActionListener listener) {
		this.keyboardActionListener = listener;
	}

	/** Must be set before {@link #setEmojiArray(String[])}. */
	EmojiView.RecentManager recentManager = null;

	/** Must be set before {@link #setEmojiArray(String[])}. */
	int pageType = 1;

	public void setRecentManager(EmojiView.RecentManager recentManager) {
		this.recentManager = recentManager;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	/**
	 * The style is stored as a string; when unset it defaults to "2" on KitKat or later and "0"
	 * before, and parseInt throws NumberFormatException on a non-numeric value.
	 */
	private int getCurrentEmojiStyle() {
		SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
		String keyEmojiStyle = "kbd_emoji_style";
		String defValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2"
						: "0";
		String kbdEmojiStyle = prefs.getString(keyEmojiStyle, defValue);
		return Integer.parseInt(kbdEmojiStyle);
	}

	private String[] emojis;

	GridView gridView;
	ScrollView recentScrollView;

	/**
	 * Must be called after {@link #setRecentManager(EmojiView.RecentManager)} and {@link #setPageType(int)}.
	 */
	public void setEmojiArray(final String[] emojis) {
		// For page type 0 with no recent manager, this argument stays as the shown array.
		this.emojis = emojis;

		// Page type 0 shows the recently used emojis
		if (pageType == 0) {
			if (recentManager != null) {
				final ArrayList<String> emojiList = recentManager.getRecentEmojis();
				this.recentScrollView = (ScrollView) findViewById(R.id.emoji_recent_bg);
				// Copies the recent list into a new array, so later changes to the manager's list
				// show only after setEmojiArray runs again.
				this.emojis = emojiList.toArray(new String[emojiList.size()]);
			}
		} else {
			this.emojis = emojis;
		}

		// Expects R.id.emoji_gridview among this view's inflated children.
		gridView = (GridView) this.findViewById(R.id.emoji_gridview);
		EmojiAdapter emojiAdapter = new EmojiAdapter(this.emojis);
		gridView.setAdapter(emojiAdapter);

		// Style 2 selects the native spacing and any other value the app spacing; with no stored
		// value on KitKat or later the default "2" gives native spacing.
		final int emojiStyle = getCurrentEmojiStyle();
		if (emojiStyle == 2) {
			gridView.setVerticalSpacing(getResources()
							.getDimensionPixelSize(
											R.dimen.emoji_category_page_vertical_spacing_native));
		} else {
			gridView.setVerticalSpacing(getResources().getDimensionPixelSize(
							R.dimen.emoji_category_page_vertical_spacing_app));
		}
	}

	/**
	 * Cached in the cell's tag so a recycled cell skips findViewById.
	 */
	final class EmojiViewHolder {
		EmojiconView emojiIcon;
	}

	final class EmojiAdapter extends BaseAdapter {
		/**
		 * Holds its own reference, so reassigning the page's emojis field does not change a bound
		 * adapter.
		 */
		String[] emojis;

		public EmojiAdapter(String[] emojis) {
			this.emojis = emojis;
		}

		@Override
		public final int getCount() {
			return emojis.length;
		}

		@Override
		public final Object getItem(int i) {
			return emojis[i];
		}

		@Override
		public final long getItemId(int i) {
			return 0;
		}

		@Override
		public final View getView(final int position, View convertView,
						ViewGroup parent) {
			EmojiViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new EmojiViewHolder();
				LayoutInflater li = LayoutInflater.from(getContext());
				convertView = li.inflate(R.layout.emoji_icon, null, false);
				viewHolder.emojiIcon = (EmojiconView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EmojiViewHolder) convertView.getTag();
			}

			// Read on every bind, so a changed custom color shows as cells rebind.
			final String colorTextKey = "pref_theme_key_textcolor";
			int colorTextValue = ColorSettingFragment
							.getColorSettingValue(getContext(), colorTextKey);
			// The custom color is used only when it is enabled and its value differs from
			// 0x00FFFFFF; otherwise textColor applies.
			if (ColorSettingFragment.isCustomColorEnable(getContext()) && colorTextValue != 0x00FFFFFF)
				viewHolder.emojiIcon.setTextColor(colorTextValue);
			else
				viewHolder.emojiIcon.setTextColor(textColor);

			final String emoji = (String) this.getItem(position);
			String emojiId;
			String label;
			// Plain text cells use 22sp; the size becomes 28sp only if all three EmojiCodeUtils
			// calls below succeed.
			int textSize = 22;
			try {
				// The result is discarded; the call only tests whether the entry is coded, and a
				// NumberFormatException takes the plain text path.
				EmojiCodeUtils.getCode(emoji);
				label = EmojiCodeUtils.getLabel(emoji);
				emojiId = EmojiCodeUtils.getEmojiId(emoji);
				textSize = 28;
			} catch (NumberFormatException nfe) {
				// Not a coded emoji: show the raw text
				emojiId = "";
				label = emoji;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String keyEmojiStyle = "kbd_emoji_style";
			String defValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0";
			String style = prefs.getString(keyEmojiStyle, defValue);

			// Re-read on every bind with the same default rule, but parsed with Integer.decode,
			// which also accepts forms such as "0x2".
			viewHolder.emojiIcon.setmEmojiStyle(Integer.decode(style));
			viewHolder.emojiIcon.setmEmojiId(emojiId);
			viewHolder.emojiIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			viewHolder.emojiIcon.setText(label);

			// Each bind sets a new listener, replacing the one from the cell's earlier position,
			// so a click uses the current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (keyboardActionListener != null) {
						final String emoji = (String) getItem(position);
						int code;
						String outputText;
						try {
							code = EmojiCodeUtils.getCode(emoji);
							outputText = EmojiCodeUtils.getOutputText(emoji);
						} catch (NumberFormatException e) {
							// -4 marks plain text output
							outputText = emoji;
							// Forces the text branch below, so an uncoded entry is sent as its raw
							// string.
							code = EmojiCodeUtils.CODE_OUTPUT_TEXT;
						}
						if (code == EmojiCodeUtils.CODE_OUTPUT_TEXT) {
							keyboardActionListener.onTextInput(outputText);
						} else {
							// A coded emoji is replayed as a full key stroke: press, code input
							// with -1 coordinates, then release, in that order.
							final boolean withSliding = false;
							keyboardActionListener.onPressKey(code, 0, true);
							keyboardActionListener.onCodeInput(code, -1, -1);
							keyboardActionListener.onReleaseKey(code, withSliding);
						}

						if (pageType == 0) {
							final EmojiView.RecentManager manager = recentManager;
							// Clicks on the recent page never reorder the shown list: the emoji is
							// only queued under lock for the manager to take later.
							// recentManager must be set before any click, because both branches
							// dereference it.
							synchronized (manager.lock) {
								manager.pendingEmojis.addLast(emoji);
							}
						} else {
							// Other pages add the emoji to the manager directly, passing true.
							recentManager.addRecentEmoji(emoji, true);
						}
					}
				}
			});

			return convertView;
		}
	}
}
