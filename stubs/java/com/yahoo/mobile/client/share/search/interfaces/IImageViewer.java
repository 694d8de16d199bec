package com.yahoo.mobile.client.share.search.interfaces;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.search.data.PhotoData;

import java.util.ArrayList;

/**
 * Stand-in for the Yahoo Search SDK's image viewer plug-in interface (the SDK is not served by
 * any registry): the intent that shows image results from a position.
 */
public interface IImageViewer {

    Intent getIntent(Context context, String query, ArrayList<PhotoData> photosData, int position,
            boolean shouldShowActionButtons);
}
