/*
 * Provides the browser hook for the search library: an explicit intent that opens
 * SearchBrowserActivity for a URL, and no intent filter.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yahoo.mobile.client.share.search.interfaces.IBrowser;
import com.yahoo.mobile.client.share.search.ui.activity.SearchBrowserActivity;

public final class BrowserImpl implements IBrowser {
	public BrowserImpl() {
	    // default constructor
	}
	
    @Override
    public final IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public final Intent getIntent(Context context, String url, String saveFileName) {

        Intent intent = new Intent(context, SearchBrowserActivity.class);

        // Only the URL is carried, under the "source_url" key; saveFileName is accepted but not
        // used, and no flags are set.
        intent.putExtra("source_url", url);

        return intent;
    }
}
