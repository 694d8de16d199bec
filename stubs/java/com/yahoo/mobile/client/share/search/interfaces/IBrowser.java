package com.yahoo.mobile.client.share.search.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the Yahoo Search SDK's browser plug-in interface (the SDK is not served by any
 * registry): the intent that opens a result's URL.
 */
public interface IBrowser {

    IntentFilter getIntentFilter();

    Intent getIntent(Context context, String url, String saveFileName);
}
