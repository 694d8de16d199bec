/*
 * Builds the GIF service's trending and search URLs and declares the classes its JSON replies are
 * read into. Both builders share one base and key and page with limit and offset. A search reply
 * is a SearchResult whose data array holds GifResult entries, each carrying an Images pair of
 * Image renditions.
 */
package com.android.inputmethod.keyboard;

import android.net.Uri;

/**
 * The GIF API's addresses and the parts of its JSON answer that the GIF pages read.
 */
public final class GifApi {
    private static final String BASE_URL = "http://gif-api.example:7080/v1/gifs/";
    private static final String API_KEY = "YOUR_GIF_API_KEY";

    private GifApi() {
    }

    public static String getTrendingUrl(int limit, int offset) {
        return BASE_URL + "trending?api_key=" + API_KEY + "&limit=" + limit + "&offset=" + offset;
    }

    /** query is the plain keyword; it is encoded here. */
    public static String getSearchUrl(String query, int limit, int offset) {
        // Uri.encode percent-escapes characters such as space, '&' and '#', so a keyword like "cat
        // & dog" stays one q value instead of splitting into extra parameters.
        return BASE_URL + "search?api_key=" + API_KEY + "&q=" + Uri.encode(query)
                + "&limit=" + limit + "&offset=" + offset;
    }

    public static final class SearchResult {
        public GifResult[] data;
    }

    public static final class GifResult {
        public String id;
        public String url;
        public Images images;
    }

    public static final class Images {
        public Image fixed_width;
        public Image fixed_width_downsampled;
    }

    public static final class Image {
        public String url;
        public String mp4;
    }
}
