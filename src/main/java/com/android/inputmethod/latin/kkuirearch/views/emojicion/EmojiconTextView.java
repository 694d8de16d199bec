/*
 * Replaces each emoji in a text with the picture EmojiManager has for the chosen style, as
 * ImageSpans laid over the original characters, so the text keeps its characters while drawing
 * pictures. The work is done when the text is set, so the style must be set before setText. With
 * no style or the system style, the text is shown as is.
 */
package com.android.inputmethod.latin.kkuirearch.views.emojicion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;

/**
 * A text, such as an emoji art, whose emoji are drawn as the pictures of an image emoji style,
 * each at the text size; characters the style has no picture of stay text.
 */
public class EmojiconTextView extends TextView {

    /**
     * Null until set: the TextView constructor sets the text before this class's fields are set.
     */
    private Integer mEmojiStyle;

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies to the texts set after it.
     */
    public void setmEmojiStyle(int emojiStyle) {
        mEmojiStyle = emojiStyle;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || mEmojiStyle == null || mEmojiStyle == EmojiconView.SYSTEM_EMOJI_STYLE) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int size = (int) getTextSize();
        // Steps by code point, not by char. U+1F600 takes two chars, so end is i + 2 and the span
        // covers both.
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int end = i + Character.charCount(codePoint);
            // Emoji lie above the Latin and punctuation blocks.
            if (codePoint >= 0x2100) {
                // The lookup key is the lower-case hex of the code point, such as "1f600". A
                // missing picture leaves the characters as text.
                Drawable emoji = EmojiManager.getInstance(getContext()).getDrawable(Integer.toHexString(codePoint));
                if (emoji != null) {
                    // Each picture is a square whose side is the text size in pixels.
                    emoji.setBounds(0, 0, size, size);
                    builder.setSpan(new ImageSpan(emoji), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i = end;
        }
        super.setText(builder, type);
    }
}
