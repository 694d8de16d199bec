package com.yahoo.mobile.client.share.search.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Yahoo Search SDK's local previewer plug-in interface (the SDK is not served by
 * any registry): the intent of the local preview screen.
 */
public interface ILocalPreviewer {

    Intent getLocalPreviewIntent(Context context);
}
