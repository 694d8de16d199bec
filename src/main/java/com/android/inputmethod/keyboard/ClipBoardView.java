/*
 * Shows up to twelve entries of the shared static list LatinIME.mClipArray as tappable slots in a
 * panel sized like the keyboard plus suggestion strip, with a lock icon beside each locked entry.
 * The constructor reads the key background and text color from styled attributes or the applied
 * theme, onFinishInflate binds twelve text/lock view pairs by index, and onDraw reapplies custom
 * colors and fonts and refreshes the slots on every draw. Tapping a slot commits its text through
 * the cached RichInputConnection, and a long press opens a popup whose actions change, share or
 * search that clip. setInputMethodService must be called before the clear button or popup actions
 * are used, and setKeyboardActionListener before the back button is tapped.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.google.gson.Gson;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.theme.ThemeDrawables;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;
import emoji.keyboard.searchbox.SearchActivity;

import java.util.ArrayList;

public final class ClipBoardView extends LinearLayout implements View.OnClickListener, LatinIME.ClipboardListener {
	
	/**
	 * Receives the synthetic key event sent by the back button; onClick uses it without a null
	 * check, so it must be set first.
	 */
	KeyboardActionListener keyboardActionListener;
	/**
	 * Used to persist the clip list after every change and to obtain the input connection; set
	 * through setInputMethodService.
	 */
	LatinIME inputMethodService;
	private Button backButton;
    private Button clearButton;
    /**
     * The twelve slot views are also added in order to textViews, so clipText1 sits at index 0 and
     * carries tag 0.
     */
    private TextView clipText1;
    private TextView clipText2;
    private TextView clipText3;
    private TextView clipText4;
    private TextView clipText5;
    private TextView clipText6;
    private TextView clipText7;
    private TextView clipText8;
    private TextView clipText9;
    private TextView clipText10;
    private TextView clipText11;
    private TextView clipText12;
    /**
     * Lock icons pair by position with the slots, so lockIcon1 belongs to clipText1 and to clip 0.
     */
    private ImageView lockIcon1;
    private ImageView lockIcon2;
    private ImageView lockIcon3;
    private ImageView lockIcon4;
    private ImageView lockIcon5;
    private ImageView lockIcon6;
    private ImageView lockIcon7;
    private ImageView lockIcon8;
    private ImageView lockIcon9;
    private ImageView lockIcon10;
    private ImageView lockIcon11;
    private ImageView lockIcon12;
    
    /**
     * Resource id from the keyBackground attribute, or 0 if it is absent; used as the slot
     * background only when no theme is applied.
     */
    private int backgroundResId;
    private int textColor;
    /**
     * 0x00FFFFFF serves as the "no custom color" marker that onDraw compares against.
     */
    private int backgroundColor = 0x00FFFFFF;
    
    Context context;
    /**
     * Parallel lists: index i links a text slot, its lock icon and clip i of LatinIME.mClipArray.
     */
    public ArrayList<TextView> textViews = new ArrayList<TextView>();
    public ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    
    private ItemClickListener itemClickListener = new ItemClickListener();
    private ItemLongClickListener itemLongClickListener = new ItemLongClickListener();
    
    private RichInputConnection inputConnection;
    
    /**
     * Index of the long-pressed slot, shared between the long-click listener and the popup
     * callback that runs later.
     */
    int selectedIndex = 0;
    
    public ClipBoardView(Context context, AttributeSet attrs) {
        // Delegates with mainKeyboardViewStyle as the default style attribute, so XML inflation
        // takes the same styling as the keyboard view.
        this(context, attrs, R.attr.mainKeyboardViewStyle);
        this.context = context;
    }
    
    public ClipBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        // Each TypedArray is recycled right after its values are read, since it is a pooled
        // resource.
        TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        backgroundResId = keyboardViewAttr.getResourceId(R.styleable.KeyboardView_keyBackground, 0);
        keyboardViewAttr.recycle();

        TypedArray keyAttr = context.obtainStyledAttributes(attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        // Falls back to color 0 when the attribute is missing; an applied theme then replaces it
        // with its own keyTextColor.
        textColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyTextColor, 0x00000000);
        if (ThemeUtils.isThemeApplied(getContext()))
            textColor = ThemeUtils.getThemeColor(getContext(), ThemeUtils.getCurrentThemeId(getContext()), "keyTextColor");
        keyAttr.recycle();
        this.context = context;
    }

    /**
     * The measure specs are overridden: width is the default keyboard width plus horizontal
     * padding, and height is the keyboard height plus the suggestion strip height plus vertical
     * padding. For example, a 700-pixel keyboard, a 120-pixel strip and no padding give a height
     * of 820.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = KeyboardDimens.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int height = KeyboardDimens.getDefaultKeyboardHeight(res)
                + res.getDimensionPixelSize(R.dimen.suggestions_strip_height) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
	
    @SuppressLint("NewApi") 
    @Override
    protected final void onFinishInflate() {
    	backButton = (Button) findViewById(R.id.back_btn);
        // The Integer tag is what onClick forwards as the key code.
        backButton.setTag(Integer.valueOf(-3));
        backButton.setOnClickListener(this);
        
        clearButton = (Button) findViewById(R.id.clear_clipboard_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keep only the locked clips
				int count = LatinIME.mClipArray.size();
				ArrayList<LatinIME.ClipItem> tempList = new ArrayList<LatinIME.ClipItem>();
				for(int i=0; i < count; i++){
					LatinIME.ClipItem clip = LatinIME.mClipArray.get(i);
					if(clip.locked)
						tempList.add(clip);
				}
				// The shared list is refilled in place with the locked clips in their old order,
				// so [a, b(locked), c, d(locked)] becomes [b, d].
				LatinIME.mClipArray.clear();
				LatinIME.mClipArray.addAll(tempList);
				tempList.clear();
				// The slots are refreshed before the shortened list is written out through the
				// input method service.
				updateClipViews();
				inputMethodService.saveClipArrayToFile();
			}
		});
        
        clipText1 = (TextView) findViewById(R.id.text_1);
        clipText2 = (TextView) findViewById(R.id.text_2);
        clipText3 = (TextView) findViewById(R.id.text_3);
        clipText4 = (TextView) findViewById(R.id.text_4);
        clipText5 = (TextView) findViewById(R.id.text_5);
        clipText6 = (TextView) findViewById(R.id.text_6);
        clipText7 = (TextView) findViewById(R.id.text_7);
        clipText8 = (TextView) findViewById(R.id.text_8);
        clipText9 = (TextView) findViewById(R.id.text_9);
        clipText10 = (TextView) findViewById(R.id.text_10);
        clipText11 = (TextView) findViewById(R.id.text_11);
        clipText12 = (TextView) findViewById(R.id.text_12);
        textViews.add(clipText1);
        textViews.add(clipText2);
        textViews.add(clipText3);
        textViews.add(clipText4);
        textViews.add(clipText5);
        textViews.add(clipText6);
        textViews.add(clipText7);
        textViews.add(clipText8);
        textViews.add(clipText9);
        textViews.add(clipText10);
        textViews.add(clipText11);
        textViews.add(clipText12);
        
        lockIcon1 = (ImageView) findViewById(R.id.image_1);
        lockIcon2 = (ImageView) findViewById(R.id.image_2);
        lockIcon3 = (ImageView) findViewById(R.id.image_3);
        lockIcon4 = (ImageView) findViewById(R.id.image_4);
        lockIcon5 = (ImageView) findViewById(R.id.image_5);
        lockIcon6 = (ImageView) findViewById(R.id.image_6);
        lockIcon7 = (ImageView) findViewById(R.id.image_7);
        lockIcon8 = (ImageView) findViewById(R.id.image_8);
        lockIcon9 = (ImageView) findViewById(R.id.image_9);
        lockIcon10 = (ImageView) findViewById(R.id.image_10);
        lockIcon11 = (ImageView) findViewById(R.id.image_11);
        lockIcon12 = (ImageView) findViewById(R.id.image_12);
        imageViews.add(lockIcon1);
        imageViews.add(lockIcon2);
        imageViews.add(lockIcon3);
        imageViews.add(lockIcon4);
        imageViews.add(lockIcon5);
        imageViews.add(lockIcon6);
        imageViews.add(lockIcon7);
        imageViews.add(lockIcon8);
        imageViews.add(lockIcon9);
        imageViews.add(lockIcon10);
        imageViews.add(lockIcon11);
        imageViews.add(lockIcon12);
        
        // Each slot gets the theme key drawable when a theme is applied, otherwise the attribute
        // background; its tag i is the clip index read back by the long-click listener.
        int length = textViews.size();
        for(int i=0; i < length; i++){
        	TextView tv = textViews.get(i);
        	if (ThemeUtils.isThemeApplied(getContext())){
                // setBackground exists only from API 16, so older devices use the older
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    tv.setBackground(ThemeDrawables.getKeyBackground(getContext()));
                else
                    tv.setBackgroundDrawable(ThemeDrawables.getKeyBackground(getContext()));
            }else {
            	tv.setBackgroundResource(backgroundResId);
            }
        	tv.setTag(i);
        	tv.setTextColor(textColor);
        	tv.setOnClickListener(itemClickListener);
        	tv.setOnLongClickListener(itemLongClickListener);
        }
        backButton.setTextColor(textColor);
        clearButton.setTextColor(textColor);
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
    	// A custom text color applies only while custom colors are enabled and the value is not
    	// the marker; otherwise textColor keeps whatever it last held.
    	int color = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_textcolor");
        if (ColorSettingFragment.isCustomColorEnable(getContext()) && color != 0x00FFFFFF)
            textColor = color;
        // The background color, unlike the text color, is reset to the marker when no custom color
        // applies, so the loop below leaves slot backgrounds alone.
        color = ColorSettingFragment.getColorSettingValue(getContext(), "pref_theme_key_background_color");
        if (ColorSettingFragment.isCustomColorEnable(getContext()) && color != 0x00FFFFFF)
            backgroundColor = color;
        else
            backgroundColor = 0x00FFFFFF;
        // Bold default, kept whenever custom fonts are off or loading fails.
        Typeface typeface = Typeface.DEFAULT_BOLD;

        // A selected font file takes priority over an app font described as JSON. Any failure
        // while loading either font leaves Typeface.DEFAULT_BOLD.
        if (FontSettingFragment.isCustomFontEnable(getContext())) {
            String fontPath = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_key_select_font_file", null);
            String fontFileJson = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_key_use_app_font", null);

            if (fontPath != null) {
                try {
                    typeface = Typeface.createFromFile(fontPath);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else if (fontFileJson != null) {
                Gson gson = new Gson();
                // The stored JSON becomes a ThemeItem whose packageName opens another package's
                // context, and whose fontPath names a font in that package's assets.
                ThemeItem themeItem = gson.fromJson(fontFileJson, ThemeItem.class);
                try {
                    Context ctx = getContext().createPackageContext(themeItem.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    typeface = Typeface.createFromAsset(ctx.getAssets(), themeItem.fontPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }	
        // Every slot gets the current color and typeface; the background is replaced only for a
        // custom color, otherwise the one set in onFinishInflate stays.
        for(TextView tv : textViews){
        	tv.setTextColor(textColor);
        	tv.setTypeface(typeface);
        	if (backgroundColor != 0x00FFFFFF)
                tv.setBackgroundDrawable(ColorSettingFragment.getBackGroundSelector(backgroundColor));
        }
        backButton.setTextColor(textColor);
        clearButton.setTextColor(textColor);
        // Refreshing here means any change to the shared clip list shows up whenever the view
        // redraws.
        updateClipViews();
        super.onDraw(canvas);
    }
    
	/**
	 * Only views whose tag is an Integer react, which here is the back button; it is replayed as a
	 * full key stroke of press, code input with coordinates -1, -1, and release.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer) {
            int keyCode = (Integer) v.getTag();
            keyboardActionListener.onPressKey(keyCode, 0, true);
            keyboardActionListener.onCodeInput(keyCode, -1, -1);
            keyboardActionListener.onReleaseKey(keyCode, false);
        }
	}

    public final void setKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener;
    }
    
    public final void setInputMethodService(LatinIME input) {
        inputMethodService = input;
        // The input connection is fetched once and cached; slot taps use this cached object and do
        // nothing while it is null.
        inputConnection = inputMethodService.getRichInputConnection();
    }
    
    /**
     * Works in two passes: first blanks all twelve slots and hides their locks so nothing stale
     * remains, then fills the first min(size, 12) from the list. With 3 clips, slots 0 to 2 show
     * text and 3 to 11 stay empty. The literal 12 assumes textViews and imageViews hold twelve
     * entries each.
     */
    @Override
    public final void updateClipViews() {
    	for(int i=0; i < 12; i++){
    		TextView tv = textViews.get(i);
    		ImageView lock = imageViews.get(i);
    		tv.setText("");
    		lock.setVisibility(View.GONE);
    	}
    		
    	final int limit = 12;
    	int length = LatinIME.mClipArray.size();
    	length = length > limit ? limit : length;
    	for(int i=0; i < length; i++){
    		TextView tv = textViews.get(i);
    		ImageView lock = imageViews.get(i);
    		LatinIME.ClipItem clip = LatinIME.mClipArray.get(i);
    		tv.setText(clip.text);
    		if(clip.locked)
    			lock.setVisibility(View.VISIBLE);
    		else
    			lock.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Commits the tapped slot's displayed text at the cursor, with newCursorPosition 1 placing the
     * cursor after it, wrapped in a batch edit so the editor sees one change.
     */
    private final class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            final CharSequence query = tv.getText();
            if (query != null && inputConnection != null) {
                inputConnection.beginBatchEdit();
                inputConnection.commitText(query, 1);
                inputConnection.endBatchEdit();
            }
        }
    }
    
    private final class ItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
        	// The tag set in onFinishInflate is the clip index; a slot past the end of the list
        	// consumes the long press without a menu. With 2 clips, slot 5 gives 5 > 1, so it
        	// returns at once.
        	selectedIndex = (Integer)v.getTag();
        	if(selectedIndex > LatinIME.mClipArray.size() -1 )
        		return true;
        	
        	LatinIME.ClipItem clip = LatinIME.mClipArray.get(selectedIndex);
        	if(clip == null)
        		return true;
        	
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.clip_popup, popup.getMenu());
            // Visibility is set by menu position, not id: a locked clip shows positions 1 and 3,
            // an unlocked one positions 0, 2 and 3; later positions keep their inflated
            // visibility.
            if(clip.locked){
            	popup.getMenu().getItem(0).setVisible(false);
                popup.getMenu().getItem(1).setVisible(true);
                popup.getMenu().getItem(2).setVisible(false);
                popup.getMenu().getItem(3).setVisible(true);
            } else {
            	popup.getMenu().getItem(0).setVisible(true);
                popup.getMenu().getItem(1).setVisible(false);
                popup.getMenu().getItem(2).setVisible(true);
                popup.getMenu().getItem(3).setVisible(true);
            }
            
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                	// The clip is looked up again by selectedIndex when the item is chosen, not
                	// when the menu opened.
                	LatinIME.ClipItem clip = LatinIME.mClipArray.get(selectedIndex);
                    switch (item.getItemId()) {
                        case R.id.lock:
                        	clip.locked = true;
                        	inputMethodService.saveClipArrayToFile();
                        	break;
                        case R.id.unlock:
                        	clip.locked = false;
                        	inputMethodService.saveClipArrayToFile();
                        	break;
                        case R.id.remove:
                        	// Removing shifts every later clip down one index, so the next refresh
                        	// moves their text up one slot.
                        	LatinIME.mClipArray.remove(selectedIndex);
                        	inputMethodService.saveClipArrayToFile();
                        	break;
                        case R.id.share:
                            clip = LatinIME.mClipArray.get(selectedIndex);
                            // Share and search leave the list unchanged, so they return early
                            // without refreshing; the new-task flag is needed to start an activity
                            // from a context that is not an Activity.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, clip.text);
                            Intent chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_clip));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(chooserIntent);
                            return true;
                        case R.id.search:
                            clip = LatinIME.mClipArray.get(selectedIndex);
                            Intent searchIntent = new Intent(context, SearchActivity.class);
                            searchIntent.putExtra("query",clip.text);
                            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(searchIntent);
                            // The search event is logged only when the key listener is the
                            // LatinIME service itself, whose Application the tracker needs.
                            if (keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent(((LatinIME) keyboardActionListener).getApplication(), "Clipboard_Search");
                            }
                            return true;
                        default:
                            break;
                    }
                    // Reached after lock, unlock and remove, and after unknown ids, so the slots
                    // match the changed list.
                    updateClipViews();
                    return true;
                }
            });

            popup.show();
            // Returning true consumes the long press, so the slot's short-click commit does not
            // also run.
            return true;
        }
    }
}
