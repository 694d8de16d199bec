/*
 * Supplies the image viewer hook by building the intent for ImageGalleryActivity. It forwards the
 * query, the photo list, the start position and the action-button switch.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.search.data.PhotoData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.interfaces.IImageViewer;
import com.yahoo.mobile.client.share.search.ui.activity.ImageGalleryActivity;

import java.util.ArrayList;

public final class ImageViewerImpl implements IImageViewer {

	@Override
	public final Intent getIntent(Context context, String query, ArrayList<PhotoData> photosData, int position, boolean shouldShowActionButtons) {
		
		// The query string is passed both raw and wrapped in a SearchQuery built from it. The
		// remaining arguments are fixed values that do not depend on the caller.
		return ImageGalleryActivity.getIntent(context, 
				query, 
				position, 
				photosData, 
				0,
				new SearchQuery(new SearchQuery.Builder().setQueryString(query)),
				null,
				5,
				true,
			    shouldShowActionButtons
				);
	}

}
