/*
 * Builds a dialog from a MaterialDialogBuilder. The constructor lays out, in code, a vertical
 * column of an optional title, message and custom view, followed by a right-aligned bar of
 * negative and positive buttons. Builder setters only record values; a zero resource id or a null
 * view means the part is left out. Each button click calls the builder's callback (the negative
 * button only if the callback is a ButtonCallback) and then dismisses the dialog unless
 * noAutoDismiss was called.
 */
package com.android.inputmethod.latin.kkuirearch.views.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message, a custom view and positive and negative buttons, made by a
 * MaterialDialogBuilder. A button calls the builder's callback and then, unless the builder says
 * noAutoDismiss, dismisses the dialog.
 */
public class MaterialDialog extends Dialog {

    /**
     * The callback type for dialogs with only a positive action; with it, the negative button
     * calls nothing.
     */
    public interface SingleButtonCallback {
        void onPositive(MaterialDialog dialog);
    }

    /**
     * Needed for the negative button to report its click.
     */
    public interface ButtonCallback extends SingleButtonCallback {
        void onNegative(MaterialDialog dialog);
    }

    /**
     * The custom view given to the builder, or inflated from its layout; null without one.
     */
    public final View customView;

    MaterialDialog(final MaterialDialogBuilder builder) {
        super(builder.context);
        // Must come before setContentView. The title is shown as a TextView in the content instead
        // of in the window's title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        // 24 dp in pixels. At density 2 that is 48 px, with 16 px at the bottom above the buttons.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 3);
        if (builder.titleResId != 0) {
            TextView title = new TextView(context);
            title.setText(builder.titleResId);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(0, 0, 0, padding / 2);
            root.addView(title);
        }
        if (builder.contentResId != 0) {
            TextView content = new TextView(context);
            content.setText(builder.contentResId);
            root.addView(content);
        }
        View view = builder.customView;
        // A View given to the builder wins over a layout id. The layout is inflated with root as
        // parent only to get its layout params, then added below.
        if (view == null && builder.customViewLayoutId != 0) {
            view = LayoutInflater.from(context).inflate(builder.customViewLayoutId, root, false);
        }
        customView = view;
        // A View from the builder can belong to only one dialog: building a second dialog with it
        // fails when addView finds it already has a parent.
        if (customView != null) {
            root.addView(customView);
        }
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        // Negative is added first so it sits left of positive; the END gravity pushes both to the
        // right end.
        addButton(buttonBar, builder, builder.negativeTextResId, false);
        addButton(buttonBar, builder, builder.positiveTextResId, true);
        root.addView(buttonBar);
        setContentView(root);
    }

    private void addButton(LinearLayout buttonBar, final MaterialDialogBuilder builder, int textResId,
            final boolean positive) {
        // A zero text id means no such button.
        if (textResId == 0) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(textResId);
        if (builder.buttonColorResId != 0) {
            button.setTextColor(getContext().getResources().getColor(builder.buttonColorResId));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button calls onPositive for any callback. The negative one calls
                // onNegative only when the callback is a ButtonCallback; otherwise it just
                // dismisses.
                if (positive && builder.callback != null) {
                    builder.callback.onPositive(MaterialDialog.this);
                } else if (!positive && builder.callback instanceof ButtonCallback) {
                    ((ButtonCallback) builder.callback).onNegative(MaterialDialog.this);
                }
                // Read at click time, after the callback, so the callback sees the dialog still
                // showing.
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
        buttonBar.addView(button);
    }

    /**
     * Collects settings in package fields that the MaterialDialog constructor reads. Every int id
     * starts at zero, meaning absent.
     */
    public static class MaterialDialogBuilder {
        final Context context;
        int titleResId;
        int contentResId;
        int customViewLayoutId;
        View customView;
        int positiveTextResId;
        int negativeTextResId;
        int buttonColorResId;
        /**
         * Buttons dismiss the dialog unless noAutoDismiss is called.
         */
        boolean autoDismiss = true;
        SingleButtonCallback callback;

        public MaterialDialogBuilder(Context context) {
            this.context = context;
        }

        public MaterialDialogBuilder title(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public MaterialDialogBuilder content(int contentResId) {
            this.contentResId = contentResId;
            return this;
        }

        public MaterialDialogBuilder customView(int layoutResId) {
            customViewLayoutId = layoutResId;
            return this;
        }

        public MaterialDialogBuilder customView(View view) {
            // Takes precedence over a layout set with customView(int).
            customView = view;
            return this;
        }

        public MaterialDialogBuilder positiveText(int textResId) {
            positiveTextResId = textResId;
            return this;
        }

        public MaterialDialogBuilder negativeText(int textResId) {
            negativeTextResId = textResId;
            return this;
        }

        /**
         * The colour resource of the button labels.
         */
        public MaterialDialogBuilder accentColorRes(int colorResId) {
            buttonColorResId = colorResId;
            return this;
        }

        /**
         * The buttons leave the dialog open; the callback dismisses it.
         */
        public MaterialDialogBuilder noAutoDismiss() {
            autoDismiss = false;
            return this;
        }

        /**
         * The buttons dismiss the dialog after the callback, as they do by default.
         */
        public MaterialDialogBuilder autoDismiss() {
            autoDismiss = true;
            return this;
        }

        /**
         * Keeps the default look: nothing to change, as every setting starts at its default.
         */
        public MaterialDialogBuilder applyDefaults() {
            return this;
        }

        public MaterialDialogBuilder callback(SingleButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings.
         */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        // Other names of the calls above that callers still use.

        public MaterialDialogBuilder titleStyle() {
            return applyDefaults();
        }

        public MaterialDialogBuilder positiveStyle() {
            return applyDefaults();
        }

        public MaterialDialogBuilder showButtons() {
            return applyDefaults();
        }
    }
}
