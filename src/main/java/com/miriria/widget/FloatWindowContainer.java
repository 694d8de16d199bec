/*
 * Wraps one view inflated from a layout resource in a FrameLayout and hands it the window's data
 * when it implements WindowInflateInterface. It also shows or hides the whole container; the
 * WindowManager parameters are only stored here.
 */
package com.miriria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The root view of the floating window: it holds the view inflated from the given layout and
 * hands it the window's data.
 */
public class FloatWindowContainer extends FrameLayout {

    private final View contentView;
    private WindowManager.LayoutParams params;

    public FloatWindowContainer(Context context, int layoutId) {
        super(context);
        // Inflated against this parent but not attached, so the layout's own size parameters are
        // read as FrameLayout ones; the view is then added explicitly.
        contentView = LayoutInflater.from(context).inflate(layoutId, this, false);
        addView(contentView);
    }

    /**
     * The layout parameters the window is added with.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void initialView(Object data) {
        // A content view that doesn't implement the interface gets no data.
        if (contentView instanceof WindowInflateInterface) {
            ((WindowInflateInterface) contentView).initial(data);
        }
    }

    /**
     * Whether the window is on screen and not hidden.
     */
    public boolean getShown() {
        return isShown();
    }

    /**
     * Hides the window while a full-screen app is in front, and shows it again after.
     */
    public void setFullscreenHide(boolean hide) {
        // GONE also drops the container from layout, and isShown then reports false.
        setVisibility(hide ? GONE : VISIBLE);
    }
}
