/*
 * Decides for each gesture whether a vertical drag belongs to the frame or to the content.
 * onInterceptTouchEvent takes over a drag once it passes the touch slop toward an edge the
 * subclass reports as reached, and onTouchEvent then moves the content at half the finger's speed.
 * On release, a long enough pull sets refreshing, shows the spinner at the pulled edge and calls
 * the listener. While refreshing, the frame takes no touches, until onRefreshComplete resets the
 * state.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A frame around one scrolling view that turns a pull past its top or its bottom into a refresh:
 * the view follows the finger, and a pull longer than a threshold calls the listener and shows a
 * progress spinner at that edge until onRefreshComplete.
 */
public abstract class PullToRefreshView extends FrameLayout {

    public interface OnRefreshListener {
        /**
         * Pulled up at the bottom of the content.
         */
        void onPullUpToRefresh();

        /**
         * Pulled down at the top of the content.
         */
        void onPullDownToRefresh();
    }

    private final int touchSlop;
    private final int refreshDistance;
    private final ProgressBar progressBar;
    private OnRefreshListener onRefreshListener;
    private View content;
    private float downY;
    /**
     * Finger travel since the down event, in pixels, positive downward.
     */
    private float pullDistance;
    /**
     * True while the current gesture belongs to the frame; set when a drag is intercepted, cleared
     * on down and on release.
     */
    private boolean pulling;
    /**
     * True from a triggered refresh until onRefreshComplete; while it holds, no new pull can
     * start.
     */
    private boolean refreshing;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, measured on the content's movement: at density 2 that is 128 px of
        // content travel, which takes 256 px of finger travel.
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        // The spinner is added first and stays hidden; setContent later puts the content at index
        // 0, below it, so the spinner draws on top.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Sets the scrolling view that the pulls move.
     */
    protected void setContent(View content) {
        this.content = content;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Whether the content shows its first row in full, so a pull down starts.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * Whether the content shows its last row in full, so a pull up starts.
     */
    protected abstract boolean isReadyForPullUp();

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Ends the refresh: hides the spinner and lets the content back in place.
     */
    public void onRefreshComplete() {
        refreshing = false;
        progressBar.setVisibility(GONE);
        // Expects setContent to have run, since content is used here without a check; the content
        // stays shifted for the whole refresh until this point.
        content.setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            // During a refresh every touch goes to the content, and because pulling stays false,
            // onTouchEvent also hands events to super.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - downY;
                // Re-evaluated on each move until true: with a slop of 16 px, a drag of 20 px down
                // intercepts only if the content shows its top, and a 10 px drag in either
                // direction never does.
                pulling = distance > touchSlop && isReadyForPullDown()
                        || distance < -touchSlop && isReadyForPullUp();
                break;
        }
        // Returning true takes the rest of the gesture from the content, which then gets a cancel
        // event.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            // Not a pull, so the frame handles the event in the usual way.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pullDistance = event.getY() - downY;
                // Half the finger's travel, so the content lags behind the finger as if resisting.
                content.setTranslationY(pullDistance / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Snap back when the content moved less than refreshDistance, or when no listener
                // would receive the refresh.
                if (Math.abs(pullDistance / 2) < refreshDistance || onRefreshListener == null) {
                    content.setTranslationY(0);
                    break;
                }
                refreshing = true;
                LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
                // A pull down (positive distance) shows the spinner at the top and a pull up shows
                // it at the bottom; the content keeps its shifted position meanwhile.
                params.gravity = Gravity.CENTER_HORIZONTAL | (pullDistance > 0 ? Gravity.TOP : Gravity.BOTTOM);
                progressBar.setLayoutParams(params);
                progressBar.setVisibility(VISIBLE);
                if (pullDistance > 0) {
                    onRefreshListener.onPullDownToRefresh();
                } else {
                    onRefreshListener.onPullUpToRefresh();
                }
                break;
        }
        return true;
    }
}
