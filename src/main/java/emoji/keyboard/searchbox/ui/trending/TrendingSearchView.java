/*
 * Shows a trending-search panel with one or two titled keyword lists. The lists arrive as JSON
 * from an HTTP service, are cached in the default shared preferences, and fill a paged grid while
 * a timer rotates hint keywords. onFinishInflate binds the views and posts the first loads to
 * TrendingHandler, which runs the parses, timers, toasts and requests on the view's looper;
 * AsyncHttpClient delivers its callbacks to that looper too. parseTrendingData fills the titles
 * and key data, then goes through selectTitle (dual-title style) or mergeKeywordLists, and both
 * end in setKeywords, which resets paging and restarts the loops. The keywords and imageUrls lists
 * are the same objects the TrendingAdapter holds, so they are always changed in place.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.AppInviteData;
import com.miriria.promotion.entity.TrendingSearchData;
import com.miriria.promotion.entity.TrendingSearchImageUrlData;
import com.miriria.promotion.entity.TrendingSearchSingleData;
import com.miriria.promotion.entity.TrendingSearchSingleImageUrlData;
import com.miriria.promotion.utils.CommonUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.searchbox.ui.WebViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

/**
 * 搜索展开界面 中搜索列表 具体界面的一个自定义View
 */
public class TrendingSearchView extends LinearLayout {

    private static final String TAG = TrendingSearchView.class.getSimpleName();

    private TextView title1;
    private FrameLayout title1Layout;
    private TextView title2;
    private Typeface typeface;
    private FrameLayout title2Layout;

    private ImageView redPoint;
    private ImageView title2Image;
    AnimatorSet animatorSet;

    /**
     * Which keyword list is selected: 0 for the first keylist entry, 1 for the second. It also
     * decides which image URL list an image reply fills and which way a title swap goes.
     */
    private int currentIndex = 0;
    /**
     * Delay in ms before the next title swap. It copies firstDelay or secondDelay whenever the
     * selected list changes, and stays at Integer.MAX_VALUE until one of them has been set.
     */
    private int nextDelay = Integer.MAX_VALUE;
    /**
     * Time needed to show every keyword of the first list once as a hint: keyword count × 2000 ms.
     * For example, 6 keywords give 12000. It keeps its last value when a reply has no keyword
     * list.
     */
    private int firstDelay = Integer.MAX_VALUE;
    private int secondDelay = Integer.MAX_VALUE;
    private TrendingSearchSingleData firstKeyData;
    private TrendingSearchSingleData secondKeyData;
    private TrendingSearchSingleImageUrlData firstImageUrlData;
    private TrendingSearchSingleImageUrlData secondImageUrlData;
    private GridView searchGrid;
    /**
     * Shared with the rest of the search UI. onLayout sizes its items, and setKeywords sets its
     * page count and current page.
     */
    public TrendingAdapter adapter;

    private ImageView refreshIcon;
    private Animation refreshAnimation;
    private String searchEngine;
    private TrendingSearchListener listener;
    private WebViewListener webViewListener;
    /**
     * Parsed from the reply's displaystyle string. The value 2, together with two titles, turns on
     * dual-title mode.
     */
    private int displayStyle;
    /**
     * Titles of the parsed keylist entries in reply order, at most two. A size above one counts as
     * having multiple titles.
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * This is the very list given to adapter.keywords in onFinishInflate, so setKeywords clears
     * and refills it rather than assigning a new one.
     */
    public List<String> keywords = new ArrayList<String>();
    /**
     * Created when the field is initialised, so it is bound to the looper of the thread that
     * builds the view.
     */
    private TrendingHandler handler = new TrendingHandler();
    /**
     * Counter for showNextKeyword. It is taken modulo the keyword count and set back to 0 whenever
     * setKeywords installs a new list.
     */
    public int keywordIndex = 0;
    private TrendingClickListener clickListener = new TrendingClickListener();
    /**
     * Shared with adapter.imageUrls, like keywords.
     */
    private List<String> imageUrls = new ArrayList<String>();

    /**
     * Counts pulse runs of the invite image. Starting from 1, the end listener restarts the set
     * twice (count 1→2, 2→3) and stops at 3, so the image pulses three times in total. The count
     * is never set back.
     */
    int animationCount = 1;

    public TrendingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendingSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds the child views after inflation and gives the shared lists to the adapter before the
     * grid gets it. It then queues the image URL fetch ahead of the cached-keyword load, so the
     * image request is sent before the cache is parsed and the keyword request goes out.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The refresh row gets both listeners. onTouch returns false, so the press colour change
        // does not consume the event and onClick still fires.
        findViewById(R.id.trending_refresh).setOnClickListener(clickListener);
        findViewById(R.id.trending_refresh).setOnTouchListener(clickListener);
        refreshIcon = (ImageView) findViewById(R.id.trending_refresh_icon);

        title1 = (TextView) findViewById(R.id.trending_title1);
        title1Layout = (FrameLayout) findViewById(R.id.trending_title1_layout);
        title2 = (TextView) findViewById(R.id.trending_title2);
        // The light font marks an unselected title and the default face a selected one.
        // selectTitle swaps the two faces between the titles.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/robotolight.ttf");
        title1.setTypeface(Typeface.DEFAULT);
        title2.setTypeface(typeface);
        redPoint = (ImageView) findViewById(R.id.trending_title2_red_point);
        title2Image = (ImageView) findViewById(R.id.trending_title2_image);
        title2Layout = (FrameLayout) findViewById(R.id.trending_title2_layout);
        adapter = new TrendingAdapter(getContext());
        adapter.keywords = keywords;
        adapter.imageUrls = imageUrls;
        searchGrid = (GridView) findViewById(R.id.trending_search_grid);
        searchGrid.setAdapter(adapter);
        searchGrid.setOnItemClickListener(new GridItemClickListener());

        refreshAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.refresh_rotate);

        handler.sendEmptyMessage(TrendingHandler.WHAT_LOAD_IMAGEURL_DATA);
        handler.sendEmptyMessage(TrendingHandler.WHAT_LOAD_DATA);
    }


    /**
     * Sizing waits for a layout pass where the grid has a real width, because earlier passes
     * report 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (searchGrid.getWidth() > 0) {
            // Two columns share the grid width left after the padding and one item gap. With width
            // 720, text padding 8, deliver padding 12 and item space 10, the result is (720 − 8 −
            // 24 − 10) / 2 = 339. Negative results are clamped to 0.
            int itemWidth = Math.max(0, (searchGrid.getWidth() - (int) getResources().getDimension(R.dimen.suggestion_icon_text_padding) - (int) getResources().getDimension(R.dimen.suggestion_deliver_padding) * 2 - (int) getResources().getDimension(R.dimen.trending_item_space)) / 2);
            // 只在首次得到宽度时计算条目尺寸
            if (adapter.itemWidth == 0 && adapter.contentWidth == 0) {
                adapter.itemWidth = itemWidth;
                int itemSpace = (int) adapter.context.getResources().getDimension(R.dimen.trending_item_space);
                int textPadding = (int) adapter.context.getResources().getDimension(R.dimen.suggestion_icon_text_padding);
                int hotIconHeight = (int) adapter.context.getResources().getDimension(R.dimen.trending_hot_icon_height);
                // Room for text inside an item. With item 339, space 10, padding 8 and hot icon
                // 20, it is 339 − 10 − 16 − 20 = 293, clamped at 0.
                adapter.contentWidth = Math.max(0, adapter.itemWidth - itemSpace - textPadding * 2 - hotIconHeight);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setTrendingSearchListener(TrendingSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host. onKeywordShown gets each rotating hint, or null when the rotation was
     * not timer driven. onRefreshStart fires just before a refresh request. onKeywordClicked gets
     * the keyword of a tapped grid item.
     */
    public interface TrendingSearchListener {

        void onKeywordShown(String rawQuery);

        void onRefreshStart();

        void onKeywordClicked(String rawQuery);

    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    /**
     * 解析关键词数据并缓存,然后刷新标题和关键词列表
     */
    private void parseTrendingData(String response) {
        // A parse failure of any kind leaves trendingData null, so the validity check below skips
        // every view update.
        TrendingSearchData trendingData = null;
        try {
            trendingData = new Gson().fromJson(response, new TypeToken<TrendingSearchData>() {}.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The raw reply is stored before it is checked, and commit writes it synchronously. The
        // version check in WHAT_DATA_VERSION_CHANGED compares fetched text with exactly this
        // string.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_trending_words_cache", response).commit();
        // A reply needs a non-empty keylist with a non-null first entry and a display style.
        // Otherwise titles, keywords and the views keep what they showed.
        if (trendingData != null && trendingData.keylist != null && !trendingData.keylist.isEmpty()
                && trendingData.keylist.get(0) != null && trendingData.displaystyle != null) {
            int style;
            try {
                // A non-numeric style returns here, before any field or view has been changed.
                style = Integer.parseInt(trendingData.displaystyle);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "invalid displaystyle " + trendingData.displaystyle);
                return;
            }
            // Removing before sending keeps at most one invite image load queued, however many
            // replies are parsed in a row.
            handler.removeMessages(TrendingHandler.WHAT_LOAD_APPINVITE_IMAGE_DATA);
            handler.sendEmptyMessage(TrendingHandler.WHAT_LOAD_APPINVITE_IMAGE_DATA);
            titles.clear();
            displayStyle = style;
            if (trendingData.search != null) {
                searchEngine = trendingData.search;
                // The values "2" and "3" are stored as they are, and any other value is stored as
                // "1". The preference is written only when the reply has a search field.
                if (searchEngine.equals("2")) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_search_engine","2").apply();
                } else if (searchEngine.equals("3")) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_search_engine","3").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_search_engine","1").apply();
                }
            }
            firstKeyData = trendingData.keylist.get(0);
            titles.add(firstKeyData.title);
            title1.setText(firstKeyData.title);
            if (firstKeyData.keywords != null) {
                // One 2-second hint interval per keyword. For example, 5 keywords give 10000 ms
                // before the title swaps away from this list.
                firstDelay = firstKeyData.keywords.size() * 2000;
            }
            Log.d(TAG, " key list size " + trendingData.keylist.size());
            // A second list from an earlier reply does not outlive a reply that has none.
            secondKeyData = null;
            if (1 < trendingData.keylist.size() && trendingData.keylist.get(1) != null) {
                secondKeyData = trendingData.keylist.get(1);
                titles.add(secondKeyData.title);
                title2.setText(secondKeyData.title);
                if (secondKeyData.keywords != null) {
                    secondDelay = secondKeyData.keywords.size() * 2000;
                }
            }
            // Dual-title mode re-selects currentIndex, so a user on the second tab stays there
            // after a refresh.
            if (isDualTitleMode()) {
                if (firstKeyData != null) {
                    title1Layout.setOnClickListener(clickListener);
                }
                if (secondKeyData != null) {
                    title2Layout.setVisibility(View.VISIBLE);
                    title2Layout.setOnClickListener(clickListener);
                }
                selectTitle(currentIndex);
            } else {//只存在一个Title,或者displayStyle不为2
                if (firstKeyData != null && secondKeyData != null) {
                    // The two lists are joined in order into one grid, because only one title is
                    // shown.
                    mergeKeywordLists(firstKeyData.keywords, secondKeyData.keywords);
                } else if (firstKeyData != null) {
                    mergeKeywordLists(firstKeyData.keywords);
                } else if (secondKeyData != null) {
                    mergeKeywordLists(secondKeyData.keywords);
                }
                // The second title is hidden in every single-list case, including style 2 with
                // only one title.
                title2Layout.setVisibility(View.GONE);
            }
            // Runs after title2 has its new text, because updateRedPoint compares that text with
            // the cached one.
            updateRedPoint();
            // The push flag is handled through a message, so the switch to the second tab happens
            // after this parse has finished.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("push_to_search_tab2", false)) {
                handler.sendEmptyMessage(TrendingHandler.WHAT_PUSH_TO_TAB2);
            }
        }
    }

    /**
     * Handler的主要业务逻辑
     *
     */
    private final class TrendingHandler extends Handler {

        public static final int WHAT_LOAD_DATA = 0;
        public static final int WHAT_REQUEST_DATA = 1;
        public static final int WHAT_REFRESH_DATA = 2;
        public static final int WHAT_SHOW_NET_UNAVAILABLE = 3;
        public static final int WHAT_SHOW_HTTP_ERROR = 4;
        public static final int WHAT_PARSE_DATA = 5;
        public static final int WHAT_DATA_VERSION_CHANGED = 6;
        public static final int WHAT_MESSAGE_LOOP = 7;
        public static final int WHAT_MESSAGE_REFRESH = 8;
        public static final int WHAT_MESSAGE_TITLE_REFRESH = 9;
        public static final int WHAT_LOAD_APPINVITE_IMAGE_DATA = 10;
        public static final int WHAT_LOAD_IMAGEURL_DATA = 11;
        public static final int WHAT_PUSH_TO_TAB2 = 12;

        /**
         * Created lazily by the first case that needs the network, and then reused by all
         * requests.
         */
        private AsyncHttpClient httpClient;

        /**
         * Dispatches on msg.what. Loops such as WHAT_MESSAGE_LOOP and WHAT_MESSAGE_REFRESH post
         * themselves again, and the request cases turn HTTP replies into further messages.
         */
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case WHAT_LOAD_DATA:
                    // The cached reply is shown at once. A network request follows whether or not
                    // a cache existed.
                    String response = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_trending_words_cache", "");
                    if (!TextUtils.isEmpty(response)) {
                        parseTrendingData(response);
                    }
                    sendEmptyMessage(WHAT_REQUEST_DATA);
                    break;
                case WHAT_LOAD_IMAGEURL_DATA:
                    // Drops duplicate image-load messages that were queued while this one waited.
                    removeMessages(WHAT_LOAD_IMAGEURL_DATA);
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        if (httpClient == null) {
                            httpClient = new AsyncHttpClient();
                        }
                        httpClient.get(getTrendingImageLink(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                TrendingSearchImageUrlData trendingImageUrlData = null;
                                try {
                                    trendingImageUrlData = new Gson().fromJson(new String(responseBody),
                                            new TypeToken<TrendingSearchImageUrlData>() {}.getType());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (trendingImageUrlData != null && trendingImageUrlData.keylist != null
                                        && !trendingImageUrlData.keylist.isEmpty()) {
                                    // Image lists match keylist entries by position: index 0
                                    // belongs to the first title and index 1 to the second.
                                    firstImageUrlData = trendingImageUrlData.keylist.get(0);
                                    if (trendingImageUrlData.keylist.size() > 1) {
                                        secondImageUrlData = trendingImageUrlData.keylist.get(1);
                                    }
                                    // Only the list for the current tab goes into the grid. The
                                    // other one is kept in its field for selectTitle to use when
                                    // the user switches tabs.
                                    imageUrls.clear();
                                    if (currentIndex == 0) {
                                        if (firstImageUrlData != null && firstImageUrlData.imgUrl != null) {
                                            imageUrls.addAll(firstImageUrlData.imgUrl);
                                        }
                                    } else if (currentIndex == 1) {
                                        if (secondImageUrlData != null && secondImageUrlData.imgUrl != null) {
                                            imageUrls.addAll(secondImageUrlData.imgUrl);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.e(TAG, "trendingImageUrlData is null");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            }
                        });
                    }
                    break;
                // A plain request. A successful reply goes to the version check, not straight to
                // the parser.
                case WHAT_REQUEST_DATA:
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        if (httpClient == null) {
                            httpClient = new AsyncHttpClient();
                        }
                        httpClient.get(getTrendingLink(),
                                new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // The body is decoded with the platform default charset,
                                        // and the result is posted as the message object.
                                        TrendingSearchView.this.handler.sendMessage(TrendingSearchView.this.handler.obtainMessage(WHAT_DATA_VERSION_CHANGED, new String(responseBody)));
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          byte[] responseBody, Throwable error) {
                                        TrendingSearchView.this.handler.sendMessage(TrendingSearchView.this.handler.obtainMessage(WHAT_SHOW_HTTP_ERROR, getContext().getString(R.string.search_trending_error)));
                                    }
                                });
                    } else {
                        sendEmptyMessage(WHAT_SHOW_NET_UNAVAILABLE);
                    }
                    break;
                // Same request, but the reply is parsed directly. onRefreshStart is called only
                // when the network is available.
                case WHAT_REFRESH_DATA:
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        if (httpClient == null) {
                            httpClient = new AsyncHttpClient();
                        }
                        if (listener != null) {
                            listener.onRefreshStart();
                        }
                        httpClient.get(getTrendingLink(),
                                new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        TrendingSearchView.this.handler.sendMessage(TrendingSearchView.this.handler.obtainMessage(WHAT_PARSE_DATA, new String(responseBody)));
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          byte[] responseBody, Throwable error) {
                                        TrendingSearchView.this.handler.sendMessage(TrendingSearchView.this.handler.obtainMessage(WHAT_SHOW_HTTP_ERROR, getContext().getString(R.string.search_trending_error)));
                                    }
                                });
                    } else {
                        sendEmptyMessage(WHAT_SHOW_NET_UNAVAILABLE);
                    }
                    break;
                case WHAT_SHOW_NET_UNAVAILABLE:
                    Toast.makeText(getContext(), R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_PARSE_DATA:
                    parseTrendingData(msg.obj.toString());
                    break;
                case WHAT_SHOW_HTTP_ERROR:
                    if (msg.obj != null) {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // If the fetched text equals the cache, nothing happens, because the cache was
                // already parsed in WHAT_LOAD_DATA. If it differs, the cache takes this text and
                // WHAT_REFRESH_DATA fetches again and parses that second reply.
                case WHAT_DATA_VERSION_CHANGED:
                    if (!msg.obj.toString().equals(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_trending_words_cache", ""))) {
                        sendEmptyMessage(WHAT_REFRESH_DATA);
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_trending_words_cache", msg.obj.toString()).apply();
                    }
                    break;
                // Shows one hint every 2000 ms. Removing before re-posting keeps a single loop
                // running even when setKeywords has already queued one.
                case WHAT_MESSAGE_LOOP:
                    showNextKeyword(true);
                    removeMessages(WHAT_MESSAGE_LOOP);
                    sendEmptyMessageDelayed(WHAT_MESSAGE_LOOP, 2000);
                    break;

                // Turns pages only while the keywords fill more than one page. The next turn waits
                // 2000 ms per visible item, so 10 items give 20000 ms. Once the condition fails,
                // the loop stops until setKeywords starts it again.
                case WHAT_MESSAGE_REFRESH:
                    removeMessages(WHAT_MESSAGE_REFRESH);
                    if (adapter.getCount() > 0 && keywords.size() > adapter.getCount()) {
                        adapter.showNextPage();
                        sendEmptyMessageDelayed(WHAT_MESSAGE_REFRESH,
                                2000 * adapter.getCount());
                    }
                    break;

                // Toggles between the two lists and picks up the matching delay. In style 2,
                // selectTitle switches the visible list and does not post this message again. In
                // any other style, title1's text is swapped and the swap is posted again after
                // nextDelay, as long as a title exists at that index.
                case WHAT_MESSAGE_TITLE_REFRESH:
                    if (currentIndex == 0) {
                        currentIndex = 1;
                        nextDelay = secondDelay;
                    } else if (currentIndex == 1) {
                        currentIndex = 0;
                        nextDelay = firstDelay;
                    }
                    if (displayStyle == 2) {//另一种下位标题样式的滚动效果
                        selectTitle(currentIndex);
                    } else {
                        if (currentIndex < titles.size()) {
                            removeMessages(WHAT_MESSAGE_TITLE_REFRESH);
                            title1.setText(titles.get(currentIndex));
                            sendEmptyMessageDelayed(WHAT_MESSAGE_TITLE_REFRESH, nextDelay);
                        }
                    }
                    break;
                case WHAT_LOAD_APPINVITE_IMAGE_DATA:
                    removeMessages(WHAT_LOAD_APPINVITE_IMAGE_DATA);
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        if (httpClient == null) {
                            httpClient = new AsyncHttpClient();
                        }
                        // The reply is expected to hold an image URL in its url field. Glide loads
                        // it as a bitmap sized to the title2 image width, scaled on both axes.
                        httpClient.get("http://www.trending-service.example:7080/app_invite/getinvite2.php", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                AppInviteData data = null;
                                try {
                                    data = new Gson().fromJson(new String(responseBody), new TypeToken<AppInviteData>() {}.getType());
                                    if (data != null) {
                                        String imageUrl = data.url;

                                        Glide.with(getContext())
                                                .load(imageUrl).asBitmap()
                                                .into(new SimpleTarget<Bitmap>(CommonUtils.scaleSize(getContext().getResources(), (int) getResources().getDimension(R.dimen.search_trending_title2_image_width)),
                                                        CommonUtils.scaleSize(getContext().getResources(), (int) getResources().getDimension(R.dimen.search_trending_title2_image_width)))
                                                {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        title2Image.setImageBitmap(resource);
                                                        title2Image.setVisibility(View.VISIBLE);
                                                        // Each run scales the image 1 → 1.2 → 1 → 1.2 → 1
                                                        // over 1200 ms after a 500 ms delay. The end
                                                        // listener restarts the set until animationCount
                                                        // reaches 3, then removes itself and stops the set.
                                                        animatorSet = new AnimatorSet();
                                                        animatorSet.playTogether(
                                                                ObjectAnimator.ofFloat(title2Image, "scaleY", 1, 1.2f, 1, 1.2f, 1),
                                                                ObjectAnimator.ofFloat(title2Image, "scaleX", 1, 1.2f, 1, 1.2f, 1)
                                                        );
                                                        animatorSet.addListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                super.onAnimationEnd(animation);
                                                                if (animationCount < 3) {
                                                                    animatorSet.start();
                                                                    animationCount++;
                                                                } else {
                                                                    animatorSet.removeAllListeners();
                                                                    animatorSet.end();
                                                                    animatorSet.cancel();
                                                                }
                                                            }
                                                        });
                                                        animatorSet.setDuration(1200);
                                                        animatorSet.setStartDelay(500);
                                                        animatorSet.start();
                                                    }
                                                });
                                    }
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                } catch (JsonSyntaxException exception) {
                                    exception.printStackTrace();
                                } catch (IllegalStateException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed invite request hides the image, so no stale bitmap
                                // stays next to the second title.
                                title2Image.setVisibility(View.GONE);
                            }
                        });
                    }
                    break;
                // Acts like a tap on the second title, then clears the push flag so the forced
                // switch happens only once per flag.
                case WHAT_PUSH_TO_TAB2:
                    selectTitle(1);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_trending_title2_used", true).apply();
                    updateRedPoint();
                    EventTracker.logEvent((Application) getContext().getApplicationContext(), "Search_trending_tab2");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("push_to_search_tab2", false).apply();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 拼接请求数据的链接字符串
     */
    private String getTrendingLink() {
        // generateKey is called on each call, so every keyword request builds its own link.
        return "http://www.trending-service.example:7080/trend/keywords.php?key=" + TrendingKeyGenerator.generateKey();
    }

    /**
     * 拼接请求图片数据的链接字符串
     */
    private String getTrendingImageLink() {
        // Fixed link with no query parameters.
        return "http://www.trending-service.example:7080/trend/imags.php";
    }

    /**
     * 轮播展示下一个关键词,fromTimer为false时向监听器传递null
     *
     */
    public final void showNextKeyword(boolean fromTimer) {
        // The index wraps modulo the list size: with 7 keywords, keywordIndex 9 reads entry 2. An
        // empty list leaves the counter unchanged. The listener is called only when a keyword was
        // found, and it gets null whenever fromTimer is false.
        String rawQueryText = null;
        if (keywords.size() > 0) {
            int index = keywordIndex % keywords.size();
            rawQueryText = adapter.getKeyword(index, 0);

            keywordIndex++;
        }
        if (rawQueryText != null && listener != null) {
            if (fromTimer) {
                listener.onKeywordShown(rawQueryText);
            } else {
                listener.onKeywordShown(null);
            }
        }
    }

    /**
     * Handles the two title tabs and the refresh row. On the second tab it records that the tab
     * was used, which updateRedPoint reads.
     */
    private final class TrendingClickListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.trending_title1_layout:
                    selectTitle(0);
                    break;
                case R.id.trending_title2_layout:
                    selectTitle(1);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_trending_title2_used",true).apply();
                    updateRedPoint();
                    EventTracker.logEvent((Application) getContext().getApplicationContext(), "Search_trending_tab2");
                    break;
                case R.id.trending_refresh:
                    if (refreshAnimation != null) {
                        // Cancelling first lets a fast second tap restart the spin from the
                        // beginning. The refresh itself only pages the adapter and sends no
                        // network request.
                        refreshAnimation.cancel();
                        refreshIcon.startAnimation(refreshAnimation);
                    }
                    adapter.showNextPage();
                    break;
            }
        }

        /**
         * Gives press feedback only. The highlight is set on down and cleared on up, move or
         * cancel, so it disappears as soon as the finger moves.
         */
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.search_main_background));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.search_null_transparent_bg));
                    v.invalidate();
                    break;
            }
            return false;
        }
    }

    private final class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hot items are logged with the keyword in the event name. Every item, hot or not, is
            // passed to the listener when one is set.
            String raw = adapter.getKeyword(position, 0);
            if (adapter.getItemType(position) == TrendingAdapter.ItemType.HOT) {
                EventTracker.logEvent((Application) getContext().getApplicationContext(), "Search_trending_word_" + raw);
            }
            if (listener != null) {
                listener.onKeywordClicked(raw);
            }
        }
    }

    /**
     * Ignored when called before inflation has set searchGrid.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        if (searchGrid != null) {
            searchGrid.setOnScrollListener(onScrollListener);
        }
    }

    /**
     * In dual-title mode the dot is shown until the second tab has been used and a title is
     * cached. After that it shows only when title2's text differs from the cached one, and the new
     * text is then cached. For example, with "A" cached and the tab used, the new text "B" shows
     * the dot and caches "B", and the next call with "B" hides it. Outside dual mode the cache and
     * the used flag are cleared, so the dot comes back the next time dual mode appears.
     */
    private void updateRedPoint() {
        if (isDualTitleMode()) {
            String beforeVal = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_trending_title2_cache", null);
            String afterVal = (String) title2.getText();
            boolean clicked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_trending_title2_used",false);
            if (beforeVal != null && clicked) {
                //keyword updated
                if (afterVal != null && !afterVal.equals(beforeVal)) {
                    redPoint.setVisibility(View.VISIBLE);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_trending_title2_cache", afterVal).apply();
                } else {
                    redPoint.setVisibility(View.GONE);
                }
            } else {
                redPoint.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_trending_title2_cache", afterVal).apply();
            }
        } else {
            redPoint.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("pref_trending_title2_cache", null).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_trending_title2_used",false).apply();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The keyword, page and title loops post themselves again, so they end with the view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Needs both style 2 and two parsed titles. Style 2 with a single title behaves like the
     * merged single-list mode.
     */
    private boolean isDualTitleMode() {
        return (displayStyle == 2 && hasMultipleTitles());
    }

    private boolean hasMultipleTitles() {
        return (titles.size() > 1);
    }

    /**
     * Null and empty lists both count as empty.
     */
    private static boolean isNonEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Joins the non-empty lists in order. If every list is empty, setKeywords is not called and
     * the grid keeps the previous keywords. With two titles outside dual mode, the title rotation
     * restarts from the first list.
     */
    private void mergeKeywordLists(List<String>... lists) {
        if (lists.length > 0) {
            List<String> keywords = new ArrayList<String>();
            for (List<String> list : lists) {
                if (isNonEmpty(list)) {
                    keywords.addAll(list);
                }
            }
            if (isNonEmpty(keywords)) {
                setKeywords(keywords);
            }

            if (hasMultipleTitles()) {
                currentIndex = 0;
                nextDelay = firstDelay;
            }

        }
    }

    /**
     * Resets both titles to the unselected look, then loads the chosen list's images and keywords.
     * Any index other than 1 is treated as 0. imageUrls is replaced only when the chosen entry has
     * URLs. Highlight lines and subtitle colours are applied only in dual-title mode. setKeywords
     * ignores a null list, so a missing entry leaves the grid unchanged.
     */
    private void selectTitle(int index) {

        List<String> selectedKeywords = null;

        findViewById(R.id.trending_title1_highlight_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.trending_title2_highlight_line).setVisibility(View.INVISIBLE);

        title1.setTypeface(Typeface.DEFAULT);
        title2.setTypeface(typeface);

        if (title1 != null) {
            title1.setTextColor(getResources().getColor(R.color.title_item_view_text_color));
        }
        if (title2 != null) {
            title2.setTextColor(getResources().getColor(R.color.title_item_view_text_color));
        }

        switch (index) {
            case 0:
            default:
                if (firstImageUrlData != null && firstImageUrlData.imgUrl != null) {
                    imageUrls.clear();
                    imageUrls.addAll(firstImageUrlData.imgUrl);
                }
                if (firstKeyData != null) {
                    selectedKeywords = firstKeyData.keywords;
                }
                if (isDualTitleMode() && title2 != null) {
                    findViewById(R.id.trending_title1_highlight_line).setVisibility(View.VISIBLE);
                    title2.setTextColor(getResources().getColor(R.color.search_trending_subtitle_text_color));

                    title1.setTypeface(Typeface.DEFAULT);
                    title2.setTypeface(typeface);
                }
                // The selected index and its delay are updated together, so a later title swap
                // starts from this tab.
                currentIndex = 0;
                nextDelay = firstDelay;
                break;
            case 1:
                if (secondImageUrlData != null && secondImageUrlData.imgUrl != null) {
                    imageUrls.clear();
                    imageUrls.addAll(secondImageUrlData.imgUrl);
                }
                if (secondKeyData != null) {
                    selectedKeywords = secondKeyData.keywords;
                }
                if (isDualTitleMode() && title1 != null) {
                    findViewById(R.id.trending_title2_highlight_line).setVisibility(View.VISIBLE);
                    title1.setTextColor(getResources().getColor(R.color.search_trending_subtitle_text_color));

                    title1.setTypeface(typeface);
                    title2.setTypeface(Typeface.DEFAULT);
                }
                currentIndex = 1;
                nextDelay = secondDelay;
                break;
        }

        setKeywords(selectedKeywords);
    }

    /**
     * Copies the given keywords into the shared list, recomputes paging, and restarts the hint
     * loop at once and the page loop after one full page interval. The web view listener is then
     * told that this view changed. A null list changes nothing.
     */
    private void setKeywords(List<String> keywords) {
        if(null !=keywords){
            this.keywords.clear();
            this.keywords.addAll(keywords);

            // 按每组10个计算组数,并随机选择起始组
            int fullPages = adapter.keywords.size() / 10;
            // Rounds up to whole pages of 10. For example, 23 keywords give 2 full pages plus 1,
            // so 3 pages and a random start page from 0 to 2. With no keywords the page count is 0
            // and currentPage keeps its value.
            adapter.pageCount = (adapter.keywords.size() % 10 == 0 ? 0 : 1) + fullPages;
            if (adapter.pageCount > 0) {
                adapter.currentPage = new Random().nextInt(adapter.pageCount);
            }
            adapter.notifyDataSetChanged();
            keywordIndex = 0;
            handler.removeMessages(TrendingHandler.WHAT_MESSAGE_LOOP);
            handler.sendEmptyMessage(TrendingHandler.WHAT_MESSAGE_LOOP);//loop
            handler.removeMessages(TrendingHandler.WHAT_MESSAGE_REFRESH);
            // The first page turn waits 2000 ms per item on the current page, matching the re-post
            // delay in WHAT_MESSAGE_REFRESH.
            handler.sendEmptyMessageDelayed(TrendingHandler.WHAT_MESSAGE_REFRESH, 2000 * adapter.getCount());

            if (webViewListener != null) {
                webViewListener.onTrendingViewChanged(this);
            }
        }
    }

    /**
     * Null until an invite image has loaded, and afterwards the set created by the latest load.
     */
    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public FrameLayout getTrendingTitle2Layout() {
        return title2Layout;
    }

    /**
     * Always returns 1, whichever tab is selected.
     */
    public int getTrendingSearchViewTabIndex() {
        return 1;
    }

    public TextView getTrendingTitle2() {
        return title2;
    }
}
