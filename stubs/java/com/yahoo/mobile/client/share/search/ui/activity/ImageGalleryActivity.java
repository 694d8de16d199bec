package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yahoo.mobile.client.share.search.data.PhotoData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;

import java.util.ArrayList;

/**
 * Stand-in for the Yahoo Search SDK's image gallery screen (the SDK is not served by any
 * registry): it shows the query and which of the given image results it was opened on. The
 * paging and action-button arguments of getIntent are taken and not used.
 */
public class ImageGalleryActivity extends Activity {

    private static final String EXTRA_QUERY = "query";

    private static final String EXTRA_POSITION = "position";

    private static final String EXTRA_PHOTOS = "photos";

    public static Intent getIntent(Context context, String query, int position,
            ArrayList<PhotoData> photosData, int pageOffset, SearchQuery searchQuery, String source,
            int pageSize, boolean loadMoreEnabled, boolean shouldShowActionButtons) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_PHOTOS, photosData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<?> photos = (ArrayList<?>) intent.getSerializableExtra(EXTRA_PHOTOS);
        TextView textView = new TextView(this);
        textView.setText(intent.getStringExtra(EXTRA_QUERY) + "\n"
                + (intent.getIntExtra(EXTRA_POSITION, 0) + 1) + " / " + (photos == null ? 0 : photos.size()));
        setContentView(textView);
    }
}
