/*
 * Finishes the helper's activity when any button of the dialog it is attached to is clicked; which
 * is ignored.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final FacebookInviteHelper helper;

    FinishOnClickListener(FacebookInviteHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.activity.finish();
    }
}
