package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that stores an OnNoItemClickListener. The interface declares no methods, and this class
 * never reads the stored value.
 */
public class TouchGridView extends GridView {
    private OnNoItemClickListener noItemClickListener;

    public TouchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchGridView(Context context) {
        super(context);
    }

    public TouchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        this.noItemClickListener = listener;
    }

    public interface OnNoItemClickListener {
    }

}
