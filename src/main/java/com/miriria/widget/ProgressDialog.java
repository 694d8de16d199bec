/*
 * A cancelable loading dialog that shows the promotion progress layout in the processDialog style;
 * the back key dismisses it.
 */
package com.miriria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import emoji.keyboard.emoticonkeyboard.R;

public class ProgressDialog extends  Dialog{

    public ProgressDialog(Context context) {
        super(context,R.style.processDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.promotion_loading_progress_dialog, null);
        setCancelable(true);
        setContentView(view);
    }

}
