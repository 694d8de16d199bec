/*
 * A ScrollView that reports every scroll position change and every over-scroll to a single
 * ScrollListener. Until setScrollListener is called, a shared no-op listener receives the
 * callbacks, so neither callback has to check for null.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithNotifier extends ScrollView {
    public interface ScrollListener {
        public void onScrolled();
        public void onOverScrolled();
    }
    /**
     * Shared by all instances; it holds no state, so sharing it is harmless.
     */
    private static final ScrollListener NO_LISTENER = new ScrollListener() {
        @Override public void onScrolled() { }
		@Override
		public void onOverScrolled() {
		}
    };

    private ScrollListener listener = NO_LISTENER;

    public ScrollViewWithNotifier(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(final int x, final int y, final int oldx, final int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Notifies after super has applied the change, so the listener sees the new scroll
        // position.
        listener.onScrolled();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    	super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    	this.listener.onOverScrolled();
    }

    public void setScrollListener(final ScrollListener listener) {
        this.listener = listener;
    }
}
