/*
 * Provides a panel of editing buttons, each mapped to a fixed key code, whose presses are sent to
 * a KeyboardActionListener as a press, code input and release triple. onFinishInflate finds each
 * button, stores its key code as the view tag, and wires either a click listener or a repeating
 * touch listener. It also collects the buttons in a shared list that onDraw later restyles from
 * the color and font preferences. The select toggle has no fixed code: onClick alternates its tag
 * with the selection mode before sending. setKeyboardActionListener must be called before any key
 * is pressed, since every send path dereferences the listener.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.google.gson.Gson;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeDrawables;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayList;

public final class EditPanelView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = EditPanelView.class.getSimpleName();

	/**
	 * Key background resource from the style, used for buttons when no theme is applied; 0 if the
	 * style does not set one.
	 */
	private int keyBackgroundResId;
	/**
	 * Key text color from the style or the current theme; onDraw may replace it with the custom
	 * color preference, and the replacement persists across later draws.
	 */
	private int textColor;

	private Context context;
	private KeyboardActionListener keyboardActionListener;
	private TextView copiedTextView;
	private ToggleButton selectButton;
	/**
	 * Every button registered in onFinishInflate, in registration order; onDraw iterates it to
	 * apply text color, typeface and background. The copied-text view is not in it and is styled
	 * separately.
	 */
	public ArrayList<Button> buttons = new ArrayList();
	/**
	 * 16777215 serves as the sentinel for no custom background: onDraw overrides button
	 * backgrounds only when this field differs from it.
	 */
	private int backgroundColor = 16777215;
	/**
	 * Decides which code the select toggle sends on its next tap; flipped in onClick and set
	 * directly by setSelectionMode.
	 */
	private boolean selectionMode = false;

	/**
	 * Delegates to the three-argument constructor, which already stores the context, with the main
	 * keyboard view style as the default style attribute.
	 */
	public EditPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.mainKeyboardViewStyle);
		this.context = context;
	}

	public EditPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        // Only the key background is read from the KeyboardView styleable, and that array is
        // recycled right away.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
		this.keyBackgroundResId = a.getResourceId(R.styleable.KeyboardView_keyBackground, 0);
		a.recycle();

        // Text color comes from the Keyboard_Key styleable with the same default style, 0 if
        // unset, and is overridden below when a theme is active.
        TypedArray keyAttrs = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        this.textColor = keyAttrs.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);

		// theme check
		if (ThemeUtils.isThemeApplied(getContext())) {
			this.textColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "keyTextColor");
		}
		keyAttrs.recycle();
		// The context must be stored before onFinishInflate runs, because the repeat listeners and
		// refreshCopiedText read this field.
		this.context = context;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure runs first so LinearLayout lays out its children; the keys container is
		// then remeasured with the fixed specs, and the final size replaces whatever super set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Resources resources = getContext().getResources();
		int width = KeyboardDimens.getDefaultKeyboardWidth(resources) + getPaddingLeft() + getPaddingRight();
		// Width is forced to the default keyboard width plus horizontal padding. The key row may
		// take at most the default keyboard height. This view reports that height plus the
		// suggestion strip and vertical padding, whatever the parent asked for.
		int keysWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int keysHeightSpec = View.MeasureSpec.makeMeasureSpec(KeyboardDimens.getDefaultKeyboardHeight(resources), View.MeasureSpec.AT_MOST);
		findViewById(R.id.edit_keyboard_keys).measure(keysWidthSpec, keysHeightSpec);

		// Example: with a default keyboard height of 600, a strip of 100 and padding of 10 top and
		// bottom, the reported height is 720 whatever the parent spec was.
		int height = KeyboardDimens.getDefaultKeyboardHeight(resources) + resources.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onFinishInflate() {
		// Each button's tag holds the key code that onClick sends; buttons given a
		// RepeatTouchListener receive the same code as a constructor argument instead.
		Button deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setTag(-5);
		buttons.add(deleteButton);
		// A touch listener rather than a click listener, so the code fires on press and keeps
		// repeating while the button is held.
		deleteButton.setOnTouchListener(new RepeatTouchListener(context, -5));
		Button backToKeyboardButton = (Button)findViewById(R.id.back_button);
		backToKeyboardButton.setTag(-3);
		buttons.add(backToKeyboardButton);
		backToKeyboardButton.setOnClickListener(this);
		Button enterButton = (Button)findViewById(R.id.enter_button);
		enterButton.setTag(10);
		buttons.add(enterButton);
		enterButton.setOnClickListener(this);
		Button spaceButton = (Button)findViewById(R.id.space_button);
		spaceButton.setTag(32);
		buttons.add(spaceButton);
		spaceButton.setOnClickListener(this);
		Button arrowUpButton = (Button)findViewById(R.id.up_button);
		arrowUpButton.setTag(-15);
		buttons.add(arrowUpButton);
		arrowUpButton.setOnTouchListener(new RepeatTouchListener(context, -15));
		Button arrowDownbButton = (Button)findViewById(R.id.down_button);
		arrowDownbButton.setTag(-16);
		buttons.add(arrowDownbButton);
		arrowDownbButton.setOnTouchListener(new RepeatTouchListener(context, -16));
		Button arrowLeftdButton = (Button)findViewById(R.id.left_button);
		arrowLeftdButton.setTag(-17);
		buttons.add(arrowLeftdButton);
		arrowLeftdButton.setOnTouchListener(new RepeatTouchListener(context, -17));
		Button arrowRightButton = (Button)findViewById(R.id.right_button);
		arrowRightButton.setTag(-18);
		buttons.add(arrowRightButton);
		arrowRightButton.setOnTouchListener(new RepeatTouchListener(context, -18));
		Button homeButton = (Button)findViewById(R.id.home_button);
		homeButton.setTag(-19);
		buttons.add(homeButton);
		homeButton.setOnClickListener(this);
		Button endButton = (Button)findViewById(R.id.end_button);
		endButton.setTag(-20);
		buttons.add(endButton);
		endButton.setOnClickListener(this);
		// The select toggle gets no tag here; onClick assigns one before dispatch on every tap, so
		// even its first tap sends a code.
		selectButton = (ToggleButton)findViewById(R.id.select_button);
		buttons.add(selectButton);
		selectButton.setOnClickListener(this);
		Button copyButton = (Button)findViewById(R.id.copy_button);
		copyButton.setTag(-23);
		buttons.add(copyButton);
		copyButton.setOnClickListener(this);
		Button pasteButton = (Button)findViewById(R.id.paste_button);
		pasteButton.setTag(-24);
		buttons.add(pasteButton);
		pasteButton.setOnClickListener(this);
		Button cutButton = (Button)findViewById(R.id.cut_button);
		cutButton.setTag(-25);
		buttons.add(cutButton);
		cutButton.setOnClickListener(this);
		Button selectAllButton = (Button)findViewById(R.id.all_button);
		selectAllButton.setTag(-26);
		buttons.add(selectAllButton);
		selectAllButton.setOnClickListener(this);
		Button clearButton = (Button)findViewById(R.id.clear_button);
		clearButton.setTag(-27);
		buttons.add(clearButton);
		clearButton.setOnClickListener(this);

		// With a theme applied, the theme key background is used (setBackground needs API 16, so
		// older releases use setBackgroundDrawable); otherwise the style's resource is used.
		// onDraw may later replace either with a custom color selector.
		for (Button button: buttons) {
			if (ThemeUtils.isThemeApplied(getContext())) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					button.setBackground(ThemeDrawables.getKeyBackground(getContext()));
				}else {
					button.setBackgroundDrawable(ThemeDrawables.getKeyBackground(getContext()));
				}

			} else {
				button.setBackgroundResource(keyBackgroundResId);
			}
		}

		copiedTextView = (TextView) findViewById(R.id.copied_text_view);
		// Shares the paste button's key code, so tapping the shown clipboard text sends the same
		// code as the paste button.
		copiedTextView.setTag(-24);
		copiedTextView.setTextColor(this.textColor);
		copiedTextView.setOnClickListener(this);
		// Shows the clipboard text once at inflation; later clipboard changes appear only when
		// refreshCopiedText is called again.
		refreshCopiedText();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Preferences are re-read on every draw, so changed settings take effect on the next
		// redraw without recreating the view.
		Typeface typeface = null;

		int customTextColorValue = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_textcolor");
		// A custom text color replaces textColor only when custom colors are enabled and the
		// stored value is not the 16777215 sentinel; otherwise the previous textColor is kept.
		if (ColorSettingFragment.isCustomColorEnable(getContext())
				&& customTextColorValue != 16777215) {
			this.textColor = customTextColorValue;
		}

		int backgroundColorValue = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_background_color");
		if (ColorSettingFragment.isCustomColorEnable(getContext())
				&& backgroundColorValue != 16777215) {
			this.backgroundColor = backgroundColorValue;
		}
		else {
			// Resetting to the sentinel when custom colors are off makes the button loop below
			// skip the custom background selector.
			this.backgroundColor = 16777215;
		}

		if (FontSettingFragment.isCustomFontEnable(getContext())) {
			String tempFontPath = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_key_select_font_file", null);
			String appName = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_key_use_app_font", null);
			// A font file path takes precedence over an app font. The app font is a
			// Gson-serialized ThemeItem: packageName is the package and fontPath the asset path in it.
			// If loading fails, typeface stays null and the buttons keep their current typeface.
			if (tempFontPath != null) {
				try {
					typeface = Typeface.createFromFile(tempFontPath);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else if (appName != null) {
				ThemeItem userAddThemeItem = new Gson().fromJson(appName, ThemeItem.class);
				try {
					Context ctx = getContext().createPackageContext(userAddThemeItem.packageName, Context.CONTEXT_IGNORE_SECURITY);
					typeface = Typeface.createFromAsset(ctx.getAssets(), userAddThemeItem.fontPath);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Text color is applied on every draw, the typeface only when one loaded, and the
		// background selector only for a non-sentinel color; otherwise the backgrounds set in
		// onFinishInflate stay.
		for (Button button: buttons) {
			button.setTextColor(this.textColor);

			if (typeface != null) {
				button.setTypeface(typeface);
			}

			if (this.backgroundColor != 16777215) {
				button.setBackgroundDrawable(ColorSettingFragment.getBackGroundSelector(this.backgroundColor));
			}
		}

		copiedTextView.setTextColor(this.textColor);

		if (typeface != null) {
			copiedTextView.setTypeface(typeface);
		}

		super.onDraw(canvas);
	}

	public final void onClick(View v) {
		if (v == selectButton) {
			ToggleButton toggleButton = (ToggleButton) v;
			// The toggle's tag is set before the generic dispatch below reads it: with selection
			// mode on, a tap sends -22 and turns the mode off; with it off, a tap sends -21 and
			// turns it on.
			if (selectionMode) {	// 셀렉션 모드가 켜져있는 상태이면
				toggleButton.setTag(-22);
				selectionMode = false;
			}
			else {	// 셀렉션 모드가 꺼져있는 상태이면
				toggleButton.setTag(-21);
				selectionMode= true;
			}
		}

		// Any view with an Integer tag is sent as a press with repeat count 0, a code input with
		// -1 coordinates, and a release; views without one are ignored.
		if (v.getTag() instanceof Integer) {
			int keyCode = (Integer) v.getTag();
			keyboardActionListener.onPressKey(keyCode, 0, true);
			keyboardActionListener.onCodeInput(keyCode, -1, -1);
			keyboardActionListener.onReleaseKey(keyCode, false);
		}
	}

	public final void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
		this.keyboardActionListener = keyboardActionListener;
	}

	public final void setSelectionMode(boolean flag) {
		// Syncs the mode and the toggle's checked state without sending a key code, and does
		// nothing when the flag already matches. setChecked does not invoke onClick, so the next
		// tap picks its code from the new mode.
		if (flag != selectionMode) {
			if (flag) {
				selectionMode = true;
				selectButton.setChecked(true);
			} else {
				selectionMode = false;
				selectButton.setChecked(false);
			}
		}

	}

	/**
	 * Reads the primary clip's first item as text; with no clip, or an item without text, the view
	 * keeps what it showed before.
	 */
	public final void refreshCopiedText() {
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData != null) {
			CharSequence charSequence = clipData.getItemAt(0).getText();
			if (charSequence != null) {
				copiedTextView.setText(charSequence);
			}
		}
	}

	/**
	 * An inner class, so each send goes through the panel's keyboardActionListener as it is at the
	 * moment of sending.
	 */
	private final class RepeatTouchListener implements View.OnTouchListener {
		private final int keyCode;

		private final long repeatStartTimeout;
		private final long repeatInterval;
		private KeyRepeatThread thread;

		/**
		 * Start delay and interval are integer resources used as milliseconds by Thread.sleep,
		 * read once per listener.
		 */
		public RepeatTouchListener(Context context, int keyCode) {
			Resources resources = context.getResources();
			repeatStartTimeout = resources.getInteger(R.integer.config_key_repeat_start_timeout);
			repeatInterval = resources.getInteger(R.integer.config_key_repeat_interval);
			this.keyCode = keyCode;
		}

		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;

			// DOWN sends one key at once with repeat count 0 and starts the repeat thread; UP and
			// CANCEL stop it. Other actions, such as moves, return false and are not consumed.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setPressed(true);
					sendRepeatKey(0);
					startRepeat();
					break;
				}

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					v.setPressed(false);
					stopRepeat();
					break;
				}

				default: {
					result = false;
				}
			}

			return result;
		}

		private synchronized void startRepeat() {
			// Cancels any thread still running, so at most one thread repeats per listener.
			if (thread != null) {
				stopRepeat();
			}

			thread = new KeyRepeatThread();
			thread.start();
		}

		private synchronized void stopRepeat() {
			// Only sets the flag; the thread is not interrupted and exits at its next loop check,
			// after its current sleep.
			thread.cancelled = true;
			thread = null;
		}

		public void sendRepeatKey(int repeatCount) {
			// Runs on the UI thread for the first press and on KeyRepeatThread for each repeat.
			keyboardActionListener.onPressKey(keyCode, repeatCount, true);
			keyboardActionListener.onCodeInput(keyCode, -1, -1);
			keyboardActionListener.onReleaseKey(keyCode, false);
		}

		private final class KeyRepeatThread extends Thread {
			public volatile boolean cancelled = false;

			public final void run() {
				// Example with a start timeout of 400 and an interval of 50: duration runs 0, 50,
				// 100 and so on, and first exceeds 400 at 450 on iteration 10, so the first repeat
				// carries count 10, followed by one every 50 ms. The loop ends after 30000 ms of
				// accumulated intervals (600 iterations here) even if the key is still held.
				long duration = 0;
				for (int i = 1; duration < 30000 && !cancelled; i++) {
					if (duration > repeatStartTimeout) {
						sendRepeatKey(i);
					}

					duration += repeatInterval;

					try {
						// An interrupt only shortens one sleep; the loop continues until it is
						// cancelled or reaches the time limit.
						Thread.sleep(repeatInterval);
					} catch (InterruptedException e) {
						// Ignore
					}
				}
			}
		}
	}
}
