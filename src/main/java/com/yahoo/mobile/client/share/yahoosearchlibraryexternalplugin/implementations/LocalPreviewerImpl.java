/*
 * Supplies the local preview hook as an explicit intent for LocalPreviewActivity.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.search.interfaces.ILocalPreviewer;
import com.yahoo.mobile.client.share.search.ui.activity.LocalPreviewActivity;

public final class LocalPreviewerImpl implements ILocalPreviewer {

    public LocalPreviewerImpl() {
        //default consturctor
    }

    @Override
    public final Intent getLocalPreviewIntent(Context context) {
        // No extras or flags are added; the context only fixes the target's package.
        return new Intent(context, LocalPreviewActivity.class);
    }
}
