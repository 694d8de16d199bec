/*
 * Shows one grid of GIF results, either trending (empty key) or for a search key, one page at a
 * time. loadGifs either asks the server for every result up to the current page, or reuses the
 * cached list when that list already holds more than that. In both cases a message reaches
 * ResultHandler. ResultHandler rebuilds searchResults from a fresh response and copies the current
 * page's slice into pageResults, the list GifAdapter draws. PullListener moves pageNumber up or
 * down and calls loadGifs again. Tapping a cell opens a detail screen with the GIF's id, its URLs
 * and keywords taken from its page URL.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.GifSearchDetailActivity;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshGridView;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GifSearchPageView extends LinearLayout {
    /**
     * Shared by every instance and set from a resource in onFinishInflate, so any page arithmetic
     * done before inflation sees 0.
     */
    protected static int queryPageSize = 0;
    private String gifKey;
    private PullToRefreshGridView refreshGridView;
    private GridView gridView;
    private GifAdapter gifAdapter;
    /**
     * Every usable entry of the last response. Each entry is one string of id, preview URL, mp4
     * URL and page URL joined by single spaces, and GifAdapter splits it back in that order.
     */
    private List<String> searchResults = new ArrayList<String>();
    /**
     * The one list GifAdapter holds, so it is only ever cleared and refilled in place, never
     * replaced by another list.
     */
    private List<String> pageResults = new ArrayList<String>();
    private Context context;
    private AsyncHttpClient httpClient;
    private ResultHandler handler = new ResultHandler();
    private Intent detailIntent;
    private String requestUrl;
    private TextView noResultView;
    private ProgressBar loadingBar;
    private PullListener pullListener = new PullListener();
    Uri placeholderUri = Uri.parse("res:///2130837860");
    /**
     * 1-based page shown. Pull-up and pull-down step it, and a failed load steps it back.
     */
    private int pageNumber = 1;
    /**
     * Set once a result holds fewer entries than getTargetSize asked for. Nothing here clears it,
     * and from then on loadGifs serves only from searchResults.
     */
    private boolean noMoreContent = false;

    public GifSearchPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public GifSearchPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        pageNumber = 1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        queryPageSize = context.getResources().getInteger(R.integer.gif_query_size);
        noResultView = (TextView) findViewById(R.id.gif_search_no_result);
        loadingBar = (ProgressBar) findViewById(R.id.gif_search_loading_pb);
        refreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_search_gif);
        refreshGridView.setOnRefreshListener(pullListener);
        gridView = refreshGridView.getRefreshableView();
        gifAdapter = new GifAdapter(pageResults);
        gridView.setAdapter(gifAdapter);
        // Posted rather than called, so the first load runs on a later loop turn, after any
        // setGifKey made right after inflation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadGifs();
            }
        });

    }

    /**
     * Number of results a request covers: all pages up to the current one. For example, 24 per
     * page on page 3 gives 72.
     */
    public int getTargetSize() {
        return queryPageSize * pageNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setGifKey(String key) {
        gifKey = key;
    }

    public void loadGifs() {
        // The spinner shows only while the grid is still empty; later page changes keep the old
        // cells until new ones arrive.
        if (pageResults.isEmpty()) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Cache path: a message with no body makes ResultHandler re-slice searchResults for the
        // current page without a request. The comparison is strict, so a cache of exactly the
        // target size still fetches.
        if (getTargetSize() < searchResults.size() || noMoreContent) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            return;
        }
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        // 7000 ms timeout, set on every call because the client is reused.
        httpClient.setTimeout(7000);
        // An empty key selects the trending URL. Both URL builders get the full target size and 0,
        // and the response then replaces searchResults as a whole.
        if (TextUtils.isEmpty(gifKey)) {
            requestUrl = GifApi.getTrendingUrl(getTargetSize(), 0);
        } else {
            requestUrl = GifApi.getSearchUrl(gifKey, getTargetSize(), 0);
        }
        httpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = new String(responseBody);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = handler.obtainMessage();
                msg.what = -1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * On the trending page, pulls only end the animation. On a search page they step pageNumber
     * and reload, with a toast at either end.
     */
    private final class PullListener implements PullToRefreshView.OnRefreshListener {

        @Override
        public void onPullUpToRefresh() {
            if (TextUtils.isEmpty(gifKey)) {
                refreshGridView.onRefreshComplete();
            } else {
                // Past the last page the pull is refused instead of asking for more.
                if (noMoreContent) {
                    refreshGridView.onRefreshComplete();
                    Toast.makeText(context, R.string.gif_no_more_content_toast, Toast.LENGTH_LONG).show();
                } else {
                    pageNumber++;
                    loadGifs();
                }
            }
        }

        @Override
        public void onPullDownToRefresh() {
            if (TextUtils.isEmpty(gifKey)) {
                refreshGridView.onRefreshComplete();
            } else {
                // Page 1 has no page before it, so the pull is refused with the same toast.
                if (pageNumber <= 1) {
                    refreshGridView.onRefreshComplete();
                    Toast.makeText(context, R.string.gif_no_more_content_toast, Toast.LENGTH_LONG).show();
                } else {
                    pageNumber--;
                    loadGifs();
                }
            }
        }
    }

    final class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failure only ends the refresh. The spinner and the shown page stay as they
                // were, and a pull-up's page step is taken back. Only pull-ups and the first
                // load reach the server, as a pull-down finds its page in the cache.
                case -1:
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    refreshGridView.onRefreshComplete();
                    break;
                // Both a server response (obj holds the body) and a cache hit (obj is null) land
                // here.
                case 0:
                    try {
                        String strResult = (String) msg.obj;
                        // What the server sent, before entries are dropped below.
                        int received = searchResults.size();
                        // A null body skips parsing and leaves searchResults and the no-result
                        // view as they are.
                        if (strResult != null) {
                            GifApi.SearchResult result =
                                    new com.google.gson.Gson().fromJson(strResult, GifApi.SearchResult.class);
                            received = result.data != null ? result.data.length : 0;
                            if (result.data != null && result.data.length != 0) {
                                noResultView.setVisibility(View.GONE);
                                // The response holds every page up to the target, so it replaces
                                // the cache rather than adding to it.
                                if (!searchResults.isEmpty()) {
                                    searchResults.clear();
                                }
                                for (int i = 0; i < result.data.length; i++) {
                                    GifApi.GifResult gifResult = result.data[i];
                                    String id = gifResult.id;
                                    String gifPath = gifResult.url;
                                    String fixedWidthPath = gifResult.images.fixed_width_downsampled.url;
                                    String mp4 = gifResult.images.fixed_width.mp4;
                                    // Entries lacking the downsampled preview or the mp4 are
                                    // dropped, so searchResults can end up shorter than received.
                                    if (TextUtils.isEmpty(fixedWidthPath) || TextUtils.isEmpty(mp4)) {
                                        continue;
                                    }
                                    String detailInfo = id + ' ' + fixedWidthPath + ' ' + mp4 + ' ' + gifPath;
                                    searchResults.add(detailInfo);
                                }
                            } else {
                                noResultView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Slice for the current page. For example, 24 per page on page 2 with 40
                        // cached entries gives start 24 and end 40, so 16 cells. subList is a view
                        // into searchResults, so its entries are copied into pageResults.
                        if (searchResults.size() > 0) {
                            int start = Math.max(0, (pageNumber - 1) * queryPageSize);
                            int end = Math.min(start + queryPageSize, searchResults.size());
                            List<String> copyPageResults = searchResults.subList(start, end);
                            pageResults.clear();
                            pageResults.addAll(copyPageResults);
                        }
                        // Fewer entries than asked means the server has no further pages. For
                        // example, a target of 48 with 40 received sets the flag. On the cache
                        // path, received is the cache size.
                        if (getTargetSize() > received) {
                            noMoreContent = true;
                        }
                        gifAdapter.notifyDataSetChanged();
                        loadingBar.setVisibility(View.GONE);
                        refreshGridView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshGridView.onRefreshComplete();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Kept in each recycled cell's tag so getView need not look up the image view again.
     */
    final class ResultViewHolder {
        SimpleDraweeView image;
    }

    final class GifAdapter extends BaseAdapter {

        List<String> data;

        public GifAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int index) {
            return data.get(index);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // Recycles convertView through its tag holder, then points the image at the entry's
            // preview URL. A new click listener is set each time so the captured index and URLs
            // match the current entry.
            final ResultViewHolder holder;
            if (convertView == null) {
                holder = new ResultViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gif_icon, null, false);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.gif);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }
            // The fields come back in the order ResultHandler joined them.
            String[] result = data.get(index).split(" ");
            final String id = result[0];
            final String imageUrl = result[1];
            final String mp4Url = result[2];
            final String relatedUrl = result[3];
            // On the trending page the third cell shows a fixed image instead of a result
            if (TextUtils.isEmpty(gifKey) && index == 2) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(placeholderUri)
                        .setAutoPlayAnimations(true).build();
                holder.image.setController(controller);
            } else {
                Uri uri = Uri.parse(imageUrl);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                        .setAutoPlayAnimations(true).build();
                holder.image.setController(controller);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The placeholder cell opens nothing.
                    if (TextUtils.isEmpty(gifKey) && index == 2) {
                        return;
                    }
                    detailIntent = new Intent(context, GifSearchDetailActivity.class);
                    detailIntent.putExtra("gifPath", imageUrl);
                    detailIntent.putExtra("id", id);
                    detailIntent.putExtra("gifMp4Url", mp4Url);
                    // Turn the dash-separated last path part of the page URL into related keywords,
                    // dropping its last part
                    String keys = relatedUrl.substring(relatedUrl.lastIndexOf('/') + 1);
                    if (keys.contains("-")) {
                        String[] splits = keys.split("-");
                        int len = splits.length;
                        StringBuffer sb = new StringBuffer();
                        // With a last part of happy-dance-xyz the split gives three parts. The
                        // loop keeps two, so keys becomes "happy dance " with a trailing space. A
                        // last part without a dash is passed whole.
                        for (int i = 0; i < len - 1; i++) {
                            sb.append(splits[i]).append(" ");
                        }
                        keys = sb.toString();
                    }
                    detailIntent.putExtra("gifRelatedKey", keys);
                    context.startActivity(detailIntent);
                }
            });
            return convertView;
        }
    }
}
