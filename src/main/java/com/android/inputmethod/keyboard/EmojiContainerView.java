/*
 * Hosts six content panels in one frame above a bottom strip of tab buttons. A tab tap makes
 * exactly one panel visible, hides the rest, and recolors the strip so the matching tab shows its
 * selected icon and background. onFinishInflate finds the panels and tabs and opens on the first
 * panel. setKeyboardActionListener then hands one listener to the container, the delete button's
 * repeating touch listener and every panel. Tab tags, their order in tabButtons and the two icon
 * arrays all share the same indexes 0 to 5.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.internal.EmoticonsPalettesView;
import com.android.inputmethod.latin.InputFeatureSupport;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayList;

public final class EmojiContainerView extends LinearLayout  implements View.OnClickListener {
	/**
	 * Strip background and selected-tab background, where 0 means unset. Only a theme supplies the
	 * selected color; without one, setBtnImgAndBg falls back to a color resource.
	 */
	private int bottomButtonBgColor = 0;
	private int bottomButtonSelectedBgColor  = 0;

	private Context context;
	KeyboardActionListener keyboardActionListener;
	/**
	 * Created in the constructor, so it exists before onFinishInflate attaches it to the delete
	 * button.
	 */
	final DeleteTouchListener deleteTouchListener;
	/**
	 * Filled in the order of the CODE_FOR_ constants, so a tab's list index equals its tag;
	 * setBtnImgAndBg depends on this.
	 */
	private ArrayList<ImageView> tabButtons = new ArrayList();
	EmojiView emojiView;
	public StickerView stickerView;
	GifView gifView;
	public ArtView artView;
	EmoticonsPalettesView emoticonsView;
	SymbolView symbolView;
	private TabClickListener tabClickListener;
	private View buttonGroup;

	/**
	 * Indexed by tab code; both icon arrays must keep the same order as tabButtons.
	 */
	private static final int[] normalIcons= new int[] {
			R.drawable.emoji_container_emoji_btn_normal,
			R.drawable.emoji_container_sticker_btn_normal,
			R.drawable.emoji_container_gif_btn_normal,
			R.drawable.emoji_container_art_btn_normal,
			R.drawable.emoji_container_textface_btn_normal,
			R.drawable.emoji_container_symbol_btn_normal
	};

	private static final int[] selectedIcons= new int[] {
			R.drawable.emoji_container_emoji_btn_selected,
			R.drawable.emoji_container_sticker_btn_selected,
			R.drawable.emoji_container_gif_btn_selected,
			R.drawable.emoji_container_art_btn_selected,
			R.drawable.emoji_container_textface_btn_selected,
			R.drawable.emoji_container_symbol_btn_selected,
	};

	/**
	 * emoji  keyboard 를 보여주는 containerview
	 */
	public EmojiContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
		this.context = context;
	}

	/**
	 * @see View#View(Context, AttributeSet, int)
	 */
	public EmojiContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        // Themes => Background Color
        if (ThemeUtils.isThemeApplied(getContext())) {
            this.bottomButtonBgColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "key_bottom_button_bg_color");
            this.bottomButtonSelectedBgColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "key_bottom_button_bg_selected_color");

        }
		else {
			final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs, R.styleable.KeyboardTheme, defStyle, 0);
			bottomButtonBgColor = keyboardViewAttr.getColor(R.styleable.KeyboardTheme_keyBottomButtonBackgroundColor, 0);

			keyboardViewAttr.recycle();
		}

		deleteTouchListener = new DeleteTouchListener(context);
		this.context = context;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure lays out the children first; the content frame is then remeasured, and
		// the final size overrides the parent's spec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Resources resources = getContext().getResources();
		int width = KeyboardDimens.getDefaultKeyboardWidth(resources) + getPaddingLeft() + getPaddingRight();
		int height = KeyboardDimens.getDefaultKeyboardHeight(resources) + resources.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop() + getPaddingBottom();
		// Same sizing as EditPanelView: exact width is the default keyboard width plus horizontal
		// padding. The content frame gets at most the default keyboard height. Own height adds
		// the suggestion strip and vertical padding.
		int contentWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int contentHeightSpec = View.MeasureSpec.makeMeasureSpec(KeyboardDimens.getDefaultKeyboardHeight(resources), View.MeasureSpec.AT_MOST);
		findViewById(R.id.content_frame).measure(contentWidthSpec, contentHeightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();
		tabClickListener= new TabClickListener();
		emojiView= (EmojiView)findViewById(R.id.emoji_view);
		stickerView= (StickerView)findViewById(R.id.sticker_view);
		gifView= (GifView)findViewById(R.id.gif_view);
		artView= (ArtView)findViewById(R.id.art_view);
		emoticonsView= (EmoticonsPalettesView)findViewById(R.id.emoticon_keyboard_view);
		symbolView= (SymbolView)findViewById(R.id.symbol_view);
		buttonGroup= findViewById(R.id.button_group);
        // Themes => Background Color
        if (bottomButtonBgColor != 0) {
            buttonGroup.setBackgroundColor(bottomButtonBgColor);
        }
		ImageView deleteButton = (ImageView)findViewById(R.id.delete_btn);
		// The tag is set, but DeleteTouchListener always sends -5 itself and never reads it.
		deleteButton.setTag(-5);
		deleteButton.setOnTouchListener(deleteTouchListener);

		// The keyboard button is the only view that uses the container's own onClick.
		findViewById(R.id.keyboard_btn).setOnClickListener(this);

		ImageView emojiButton = (ImageView)findViewById(R.id.emoji_btn);
		emojiButton.setTag(CODE_FOR_EMOJI);
		emojiButton.setOnClickListener(tabClickListener);
		tabButtons.add(emojiButton);

		ImageView stickerButton = (ImageView)findViewById(R.id.sticker_btn);
		stickerButton.setTag(CODE_FOR_STICKER);
		stickerButton.setOnClickListener(tabClickListener);
		tabButtons.add(stickerButton);

		ImageView gifButton = (ImageView)findViewById(R.id.gif_btn);
		gifButton.setTag(CODE_FOR_GIF);
		gifButton.setOnClickListener(tabClickListener);
		tabButtons.add(gifButton);

		ImageView artButton = (ImageView)findViewById(R.id.art_btn);
		artButton.setTag(CODE_FOR_ART);
		artButton.setOnClickListener(tabClickListener);
		tabButtons.add(artButton);

		ImageView emoticonButton = (ImageView)findViewById(R.id.emoticon_btn);
		emoticonButton.setTag(CODE_FOR_EMOTICON);
		emoticonButton.setOnClickListener(tabClickListener);
		tabButtons.add(emoticonButton);

		ImageView symbolButton = (ImageView)findViewById(R.id.symbol_btn);
		symbolButton.setTag(CODE_FOR_SYMBOL);
		symbolButton.setOnClickListener(tabClickListener);
		tabButtons.add(symbolButton);

		// Starts on the first panel, so exactly one panel is visible and the first tab is
		// highlighted.
		showEmojiView();
	}

	/** Hands the listener to the container, its delete button and every panel in it. */
	public final void setKeyboardActionListener(KeyboardActionListener listener) {
		// Must run after onFinishInflate; before that, the panel fields are still null and these
		// writes would throw.
		keyboardActionListener = listener;
		deleteTouchListener.keyboardActionListener = listener;
		emojiView.keyboardListener = listener;
		stickerView.keyboardListener = listener;
		gifView.keyboardListener = listener;
		artView.keyListener = listener;
		emoticonsView.listener = listener;
		symbolView.keyboardActionListener = listener;
	}

	public final void onClick(View v) {
		int keyCode;
		boolean isEmojiLayout= false;
		// Picks the key code from the current subtype's KeyboardLayoutSet extra: -29 when it
		// equals "emoji", else -3. A null anywhere in that chain is caught and counts as not
		// emoji.
		try {
			isEmojiLayout= (InputFeatureSupport.getInstance().getCurrentSubtype().
					getExtraValueOf("KeyboardLayoutSet").equals("emoji"));
		}
		catch (NullPointerException e) {
		}
		if (isEmojiLayout) {
			keyCode= -29;
		}
		else {
			keyCode= -3;
		}
		// Sent as a press, code input and release triple, like the other keys.
		keyboardActionListener.onPressKey(keyCode, 0, true);
		keyboardActionListener.onCodeInput(keyCode, -1, -1);
		keyboardActionListener.onReleaseKey(keyCode, false);
	}

	/**
	 * A static nested class, so it keeps its own listener field. That field starts as
	 * EMPTY_LISTENER, so touches before setKeyboardActionListener reach that listener rather than
	 * null.
	 */
	static final class DeleteTouchListener implements View.OnTouchListener {
		private final long repeatStartTimeout;
		private final long repeatInterval;

		KeyboardActionListener keyboardActionListener;
		private DeleteRepeatThread repeatThread;

		public final boolean onTouch(View v, MotionEvent event) {
			boolean result= true;
			// DOWN swaps in a pressed background, sends one key at once with repeat count 0 and
			// starts repeating; UP or CANCEL restore the background and stop. Other actions return
			// false.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundResource(R.drawable.gray_bg);
					sendRepeatKey(0);
					startRepeat();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					v.setBackgroundResource(R.drawable.no_drawable);
					stopRepeat();
					break;
				}
				default: {
					result= false;
				}
			}
			return result;
		}


		public DeleteTouchListener(Context context) {
			keyboardActionListener= KeyboardActionListener.EMPTY_LISTENER;
			Resources resources= context.getResources();
			repeatStartTimeout=
					resources.getInteger(R.integer.config_key_repeat_start_timeout);
			repeatInterval= resources.getInteger(R.integer.config_key_repeat_interval);
		}
		
		private synchronized void startRepeat() {
			// At most one repeat thread per listener: any running one is cancelled first.
			if (repeatThread != null) {
				stopRepeat();
			}
			repeatThread= new DeleteRepeatThread();
			repeatThread.start();
		}

		private synchronized void stopRepeat() {
			// Only flags the thread, which exits at its next loop check after its current sleep.
			repeatThread.cancelled= true;
			repeatThread= null;
		}

		public void sendRepeatKey(int repeatCount) {
			// Runs on the UI thread for the first press and on DeleteRepeatThread for each repeat.
			keyboardActionListener.onPressKey(-5, repeatCount, true);
			keyboardActionListener.onCodeInput(-5, -1, -1);
			keyboardActionListener.onReleaseKey(-5, false);
		}

		private final class DeleteRepeatThread extends Thread {

			public volatile boolean cancelled= false;

			public final void run() {
				// duration counts accumulated sleep time. Example with a start timeout of 400 and
				// an interval of 50: count 10 is the first pass where duration (450) exceeds 400,
				// so repeats start there, one per interval, until cancelled or until 30000 ms
				// accumulate.
				for (int count= 1, duration= 0;
				     duration < 30000 && ! cancelled; duration+= repeatInterval, count++) {
					if (duration > repeatStartTimeout) {
						sendRepeatKey(count);
					}
					try {
						Thread.sleep(repeatInterval);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}


	private final class TabClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			// Tags are the CODE_FOR_ constants; the cast assumes every view using this listener
			// carries an Integer tag.
			int tag = (Integer) v.getTag();
			String screenName = "";
			switch (tag) {
				case CODE_FOR_EMOJI:
					showEmojiView();
					screenName = "Emoji_View";
					break;
				case CODE_FOR_STICKER:
					showStickerView();
					screenName = "Stikcer_View";
					break;
				case CODE_FOR_GIF:
					showGifView();
					screenName = "Gif_View";
					break;
				case CODE_FOR_ART:
					// The art tab switches panels inline, with the same steps the show methods
					// perform for the other tabs.
					artView.setVisibility(View.VISIBLE);
					emojiView.setVisibility(View.GONE);
					stickerView.setVisibility(View.GONE);
					gifView.setVisibility(View.GONE);
					emoticonsView.setVisibility(View.GONE);
					symbolView.setVisibility(View.GONE);
					setBtnImgAndBg(CODE_FOR_ART);
					screenName = "Art_View";
					break;
				case CODE_FOR_EMOTICON:
					showEmoticonsView();
					screenName = "Emoticon_View";
					break;
				case CODE_FOR_SYMBOL:
					showSymbolView();
					screenName = "Symbol_View";
					break;
				default:
					break;
			}
			// Screen tracking runs only when the listener is a LatinIME; an unmatched tag tracks
			// the empty name.
			if (keyboardActionListener instanceof LatinIME) {
				EventTracker.trackScreen(((LatinIME) keyboardActionListener).getApplication(), screenName);
			}
		}
	}
	/**
	 * Tab codes double as indexes into tabButtons and the icon arrays.
	 */
	static final int CODE_FOR_EMOJI = 0;
	static final int CODE_FOR_STICKER = 1;
	static final int CODE_FOR_GIF = 2;
	static final int CODE_FOR_ART = 3;
	static final int CODE_FOR_EMOTICON = 4;
	static final int CODE_FOR_SYMBOL = 5;


	final void setBtnImgAndBg(int btnId) {
		// The selected tab gets its selected icon and the theme's selected color, or the resource
		// color when there is none; every other tab gets its normal icon and background. A btnId
		// outside 0 to 5 leaves every tab normal.
		int buttonCount= tabButtons.size();
		for (int i= 0; i < buttonCount; i++) {
			final ImageView button= tabButtons.get(i);
			if (i == btnId) {
				button.setImageResource(selectedIcons[i]);
                // Themes => Background Color
                if (bottomButtonSelectedBgColor != 0) {
                    button.setBackgroundColor(bottomButtonSelectedBgColor);
                }
                else {
				 button.setBackgroundColor(getResources().getColor(R.color.emoji_container_bottom_btn_selected_bg));
                }
			}
			else {
				button.setImageResource(normalIcons[i]);
				button.setBackgroundColor(getResources().getColor(R.color.emoji_container_bottom_btn_normal_bg));
			}
		}
	}


	public final void showEmojiView() {
		// Each show method sets exactly one panel VISIBLE, hides the other five with GONE, and
		// then highlights the matching tab.
		emojiView.setVisibility(View.VISIBLE);
		stickerView.setVisibility(View.GONE);
		gifView.setVisibility(View.GONE);
		artView.setVisibility(View.GONE);
		emoticonsView.setVisibility(View.GONE);
		symbolView.setVisibility(View.GONE);
		setBtnImgAndBg(CODE_FOR_EMOJI);
	}

	public final void showStickerView() {
		stickerView.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		gifView.setVisibility(View.GONE);
		artView.setVisibility(View.GONE);
		emoticonsView.setVisibility(View.GONE);
		symbolView.setVisibility(View.GONE);
		setBtnImgAndBg(CODE_FOR_STICKER);
	}

	public final void showGifView() {
		gifView.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		stickerView.setVisibility(View.GONE);
		artView.setVisibility(View.GONE);
		emoticonsView.setVisibility(View.GONE);
		symbolView.setVisibility(View.GONE);
		setBtnImgAndBg(CODE_FOR_GIF);
	}

	public final void showEmoticonsView() {
		emoticonsView.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		stickerView.setVisibility(View.GONE);
		gifView.setVisibility(View.GONE);
		artView.setVisibility(View.GONE);
		symbolView.setVisibility(View.GONE);
		setBtnImgAndBg(CODE_FOR_EMOTICON);
	}

	public final void showSymbolView() {
		symbolView.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		stickerView.setVisibility(View.GONE);
		gifView.setVisibility(View.GONE);
		artView.setVisibility(View.GONE);
		emoticonsView.setVisibility(View.GONE);
		setBtnImgAndBg(CODE_FOR_SYMBOL);
	}

	public final static void doNothing() {
	}

	// Themes => Set Background Drawable
	public final void setBgDrawable(Drawable drawable) {
		// Lets theme code replace the container's background with a drawable or a plain color.
		this.setBackgroundDrawable(drawable);
	}

	// Themes => Set Background Color
	public final void setBgColor(int color) {
		this.setBackgroundColor(color);
	}

	@Override
	public final void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// When the container is shown while the gif panel is the visible one,
		// setVisibility(VISIBLE) is called on that panel again, so it receives its own visibility
		// call each time the container reappears.
		if (visibility == View.VISIBLE) {
			if (gifView.getVisibility() == View.VISIBLE) {
				gifView.setVisibility(View.VISIBLE);
			}
		}
	}
}
