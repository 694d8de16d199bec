/*
 * Shows one emoji either as text or as a picture. Both setters recompute emojiDrawable through
 * loadEmojiDrawable, so the style and id may be set in either order. onDraw then draws the picture
 * instead of the text whenever one was found.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;

/**
 * One emoji cell. For an image emoji style it draws the style's picture of the emoji, at the text
 * size in the middle of the view; for the system style, or an emoji the style has no picture of,
 * it draws its text.
 */
public class EmojiconView extends TextView {

    /**
     * The value of the kbd_emoji_style setting that means the system's own emoji font.
     */
    static final int SYSTEM_EMOJI_STYLE = 2;

    /**
     * Starts at the system style, so the text is drawn until an image style is set.
     */
    private int mEmojiStyle = SYSTEM_EMOJI_STYLE;
    private String mEmojiId;
    private Drawable emojiDrawable;

    public EmojiconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmEmojiStyle(int emojiStyle) {
        mEmojiStyle = emojiStyle;
        loadEmojiDrawable();
    }

    /**
     * The emoji's code in hex, such as "1f600"; empty for a text that is no coded emoji.
     */
    public void setmEmojiId(String emojiId) {
        mEmojiId = emojiId;
        loadEmojiDrawable();
    }

    private void loadEmojiDrawable() {
        // No picture for the system style or an empty id. Otherwise it takes EmojiManager's
        // picture, which may be null, in which case the text is drawn.
        emojiDrawable = mEmojiStyle == SYSTEM_EMOJI_STYLE || TextUtils.isEmpty(mEmojiId)
                ? null : EmojiManager.getInstance(getContext()).getDrawable(mEmojiId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (emojiDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        // The text size is capped by the smaller side and the picture is centred. Text size 60 in
        // a 100 by 80 view gives size 60, left 20, top 10.
        int size = Math.min((int) getTextSize(), Math.min(getWidth(), getHeight()));
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        emojiDrawable.setBounds(left, top, left + size, top + size);
        // The text is not drawn when a picture is.
        emojiDrawable.draw(canvas);
    }
}
