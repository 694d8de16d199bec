/*
 * A footer that stacks a progress spinner and three hint texts in one FrameLayout and shows
 * exactly one of them through show. The spinner is visible at first and the hints start gone.
 * PagingGridView sets isLoading and switches the shown view as pages load.
 */
package com.android.inputmethod.latin.kkuirearch.views.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * The footer of a PagingGridView: it shows one of a progress spinner, a no-network hint, a
 * failed-loading hint and an end-of-list hint.
 */
public class LoadingView extends FrameLayout {

    public final View progressView;
    public final View noNetworkView;
    public final View failedView;
    public final View endView;
    /**
     * Set while the next page is being loaded.
     */
    public boolean isLoading;

    public LoadingView(Context context) {
        // Used where the view is made in code rather than from XML.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = new ProgressBar(context);
        noNetworkView = addHint(R.string.paging_no_network);
        failedView = addHint(R.string.paging_load_failed);
        endView = addHint(R.string.paging_end);
        // Added last so it is on top. It keeps its own size and is centred, unlike the full-width
        // hints.
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    private View addHint(int textResId) {
        TextView hint = new TextView(getContext());
        hint.setText(textResId);
        hint.setGravity(Gravity.CENTER);
        // 16 dp in pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        hint.setVisibility(GONE);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return hint;
    }

    public void showProgress() {
        show(progressView);
    }

    void show(View shown) {
        // Each view is compared by identity, so passing any other view, or null, hides all four.
        progressView.setVisibility(shown == progressView ? VISIBLE : GONE);
        noNetworkView.setVisibility(shown == noNetworkView ? VISIBLE : GONE);
        failedView.setVisibility(shown == failedView ? VISIBLE : GONE);
        endView.setVisibility(shown == endView ? VISIBLE : GONE);
    }
}
