/*
 * Shows a paged grid of online keyboard themes fetched as JSON from a URL given at creation, with
 * a tag string choosing the preference cache, analytics page and floating button visibility. Work
 * runs through one Handler: MSG_START reads cached JSON, and MSG_NET_REQUEST_INFO and
 * MSG_NET_REQUEST_HASH start HTTP requests whose callbacks post MSG_NET_SUC, MSG_ERROR or
 * MSG_NET_HANDLE_HASH back to it. Parsed themes, minus those already installed, fill
 * mOnlineThemes, and a prefix growing by 16 per page is copied into mShownThemeList for the
 * adapter. The first load waits until the page becomes visible, except for the category detail
 * tag, which starts in onActivityCreated.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapters.ThemeGridAdapter;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.utils.ViewPulser;
import com.android.inputmethod.latin.kkuirearch.views.fab.FloatingActionButton;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.LoadingView;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.PagingGridView;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.OnlineThemeFromServer;
import com.miriria.promotion.entity.OnlineThemeInfo;
import com.miriria.promotion.entity.PromotionHashInfo;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineThemeFragment extends BaseFragment{
    /** The hash info carries one hash for each list: the featured and popular tags each keep their own. */
    private final static String PREF_ONLINE_THEMES_FEATURED_HASH_CODE = "online_themes_featured_hash_code";
    private final static String PREF_ONLINE_THEMES_POPULAR_HASH_CODE = "online_themes_popular_hash_code";
    /**
     * Raw JSON of the last successful response, kept under this key for the featured tag and the
     * next key for the popular tag; category detail responses are never cached.
     */
    private final static String PREF_ONLINE_THEME_INFO_CACHE = "pref_online_theme_info_cache";
    private final static String PREF_ONLINE_THEME_TOP_INFO_CACHE = "pref_online_theme_top_info_cache";
    /**
     * Message codes for mHandler; network callbacks report back by posting one of these instead of
     * changing views themselves.
     */
    private static final int MSG_START = 0;// 开始更新视图
    private static final int MSG_NET_REQUEST_HASH = 1;// 请求hash值
    private static final int MSG_NET_REQUEST_INFO = 2;// 请求远程数据
    private static final int MSG_NET_ERROR = 3;// 出错
    private static final int MSG_ERROR = 4;// 出错
    private static final int MSG_NET_SUC = 5;// 拉取数据成功

    /**
     * Carries the raw hash response body as msg.obj.
     */
    private static final int MSG_NET_HANDLE_HASH = 6;//处理后台返回的hash值

    private static final String TAG = "TAG";
    private static final String URL = "URL"; // 请求地址的参数键
    private static final int PAGE_ITEM_SIZE = 16; // 分页加载，每页显示的item数量
    /**
     * Full filtered list from the last parse, replaced wholesale by initOnlineTheme.
     */
    private ArrayList<OnlineThemeInfo> mOnlineThemes = new ArrayList<OnlineThemeInfo>(); //在线主题列表,暂不分页
    /**
     * Prefix of mOnlineThemes handed to the adapter; it is refilled in place and never reassigned.
     */
    private List<OnlineThemeInfo> mShownThemeList = new ArrayList<OnlineThemeInfo>(); //分页展示在线主题数据
    /**
     * Counts from 1, and page n shows up to n*16 items. It is not reset when a new response
     * arrives, so a refresh keeps showing the same number of pages.
     */
    private int mPageIndex = 1; // 当前页面

    private ProgressBar mOnlineThemeProgressBar;
    PagingGridView mOnlineThemeGrid;
    private ThemeGridAdapter mOnlineThemeAdapter;  //在线主题列表Adapter
    private ImageView iv_themes_slid_top_bottom;
    private AnimatorSet mAnimatorSetOnline;
    /**
     * Address fetched whenever MSG_NET_REQUEST_INFO is handled.
     */
    public String mUrl;
    /**
     * Compared against featuredThemeFragment, popularThemeFragment and categoryDetailfragment; any
     * other value gets no cache, no analytics page and leaves the button as the layout set it.
     */
    private String mTag;
    private View mMainView;//根视图
    /**
     * Context for preferences, toasts and package checks; set in onAttach.
     */
    private Activity mActivity;

    /**
     * Cleared after the first visible-time MSG_START, so returning to the page does not reload.
     */
    private boolean misLoadOnce = true; // 仅仅加载一次
    private LinearLayout mLoadingFail;

    /**
     * Stores url and tag as arguments so they come back with the fragment when it is recreated;
     * onCreate reads them out.
     */
    public static OnlineThemeFragment newInstance(String url, String tag) {
        OnlineThemeFragment onlineThemeFragment = new OnlineThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(TAG, tag);
        onlineThemeFragment.setArguments(bundle);
        return onlineThemeFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments mUrl and mTag stay null, so none of the tag-specific branches match.
        if(arguments != null) {
            mUrl = arguments.getString(URL);
            mTag = arguments.getString(TAG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_theme, container, false);
        init(view);
        return view;
    }

    /**
     * Keeps the root view for the button lookup in onResume and turns off over-scroll on the grid.
     */
    private void init(View view) {
        mMainView = view;
        iv_themes_slid_top_bottom = (ImageView) view.findViewById(R.id.iv_themes_slid_top_bottom);
        mOnlineThemeProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mOnlineThemeGrid = (PagingGridView) view.findViewById(R.id.themes_new);
        mOnlineThemeGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mLoadingFail = (LinearLayout) view.findViewById(R.id.loading_fail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built over mShownThemeList, which later updates change in place; it is
        // attached to the grid only once the first themes arrive.
        mOnlineThemeAdapter = new ThemeGridAdapter(mActivity, mShownThemeList);

        // Starts true so the grid can ask for a next page; the listener below turns it off when
        // nothing is left.
        mOnlineThemeGrid.setHasMoreItems(true);
        mOnlineThemeGrid.setPagingableListener(new PagingGridView.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                // With 40 themes, page 2 needs 32, which is at most 40, so mPageIndex becomes 2
                // and 32 show. Page 3 needs 48, which is over 40, but 40 is over 32, so all 40
                // show, paging stops and mPageIndex stays 2. With 10 themes the first call finds
                // 32 over 10 and 10 not over 16, so it only stops paging.
                int currentPage = mPageIndex + 1;
                if(currentPage * PAGE_ITEM_SIZE > mOnlineThemes.size()) {
                    //剩余主题不足一页时,显示全部剩余主题
                    if(mOnlineThemes.size() > (currentPage - 1) * PAGE_ITEM_SIZE) {
                        updateLastPageList(mOnlineThemes.size());
                        mOnlineThemeGrid.setHasMoreItems(false);
                    } else {
                        mOnlineThemeGrid.setHasMoreItems(false);
                    }
                }else {
                    mPageIndex = currentPage;
                    updatePageList();
                }
            }
        });
        // Category detail pages load at once; the other tags wait for setUserVisibleHint.
        if("categoryDetailfragment".equals(mTag)) {
            mHandler.sendEmptyMessage(MSG_START);

        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START://拉取缓存中的数据
                    String onlineThemeCache = "";
                    if("featuredThemeFragment".equals(mTag)) {
                         onlineThemeCache = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_ONLINE_THEME_INFO_CACHE,"");
                    } else if("popularThemeFragment".equals(mTag)) {
                         onlineThemeCache = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_ONLINE_THEME_TOP_INFO_CACHE,"");
                    }
                    // A cached list is shown immediately and only the hash is fetched to detect
                    // changes. The category tag matches neither cache key, so it always lands in
                    // the second branch and fetches data only. The remaining case requests data
                    // and hash together.
                    if(!TextUtils.isEmpty(onlineThemeCache)) {
                        initOnlineTheme(onlineThemeCache);
                        mHandler.sendEmptyMessage(MSG_NET_REQUEST_HASH);
                    } else if(TextUtils.isEmpty(onlineThemeCache) && "categoryDetailfragment".equals(mTag)){
                        mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    } else {
                        mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                        mHandler.sendEmptyMessage(MSG_NET_REQUEST_HASH);
                    }
                break;
                case MSG_NET_REQUEST_HASH: //获取远程HASH值,和本地对比看是否有更新在线主题
                    // Created lazily and shared with getInfoFromNet, so whichever request runs
                    // first builds the client.
                    if (mAsyncHttpClient == null) {
                        mAsyncHttpClient = new AsyncHttpClient();
                    }
                    // Timeout in milliseconds, the same as for the data request.
                    mAsyncHttpClient.setTimeout(7000);
                    mAsyncHttpClient.get("http://www.theme-feed.example:7080/online_themes/themes.php?hash=true", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The body is decoded with the platform default charset before being
                            // handed to the handler.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_NET_HANDLE_HASH, new String(responseBody)));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                    break;
                case MSG_NET_REQUEST_INFO: //获取远程数据
                    getInfoFromNet(mUrl);
					break;
                case MSG_ERROR:
                    setFailedView();
					break;
				case MSG_NET_SUC:
                    // The featured and popular tags store the raw JSON so the next MSG_START can
                    // render it before any network reply.
                    if("featuredThemeFragment".equals(mTag)) {
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(PREF_ONLINE_THEME_INFO_CACHE, msg.obj.toString()).apply();
                    } else if("popularThemeFragment".equals(mTag)) {
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(PREF_ONLINE_THEME_TOP_INFO_CACHE, msg.obj.toString()).apply();
                    }
                    initOnlineTheme(msg.obj.toString());
					break;

                case MSG_NET_HANDLE_HASH:
                    // Every tag other than featured, category detail included, compares against
                    // the popular hash key.
                    boolean featured = "featuredThemeFragment".equals(mTag);
                    String hashKey = featured ? PREF_ONLINE_THEMES_FEATURED_HASH_CODE : PREF_ONLINE_THEMES_POPULAR_HASH_CODE;
                    PromotionHashInfo hashInfo = new Gson().fromJson(msg.obj.toString(), PromotionHashInfo.class);
                    // When Gson yields no object or the getter returns null, hashCode stays null
                    // and nothing is stored or refetched.
                    String hashCode = hashInfo == null ? null : featured ? hashInfo.getOnline_themes_featured_hash_code() : hashInfo.getOnline_themes_popular_hash_code();
                    String hashCodeCache = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(hashKey, "");
                    // Only a hash that differs from the stored one matters. A refetch is queued
                    // only if an earlier hash had been stored; the first hash seen is just saved.
                    // In both cases the new value is saved, so the same hash does not trigger
                    // again.
                    if(hashCode != null && !hashCode.equals(hashCodeCache)) {
                        if(!TextUtils.isEmpty(hashCodeCache)){
                            mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                        }
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(hashKey, hashCode).apply();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Success posts the body as MSG_NET_SUC and any failure posts MSG_ERROR; status codes and
     * headers are not inspected.
     */
    public void getInfoFromNet(String url) {
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        mAsyncHttpClient.setTimeout(7000);
        mAsyncHttpClient.get(url,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_NET_SUC;
                msg.obj = new String(responseBody);
                mHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_ERROR;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * While still on the first page, the full failure panel replaces the spinner. Once later pages
     * have been shown, only the grid footer shows a hint, so the loaded themes stay visible.
     */
    public void setFailedView() {

        if(mPageIndex == 1 && TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_ONLINE_THEME_INFO_CACHE, ""))
                && TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_ONLINE_THEME_TOP_INFO_CACHE, ""))) {
            setEmptyView(mLoadingFail,mOnlineThemeProgressBar);
        }else if(mPageIndex == 1){
            setEmptyView(mLoadingFail,mOnlineThemeProgressBar);
        }else {
            showFailHint();
        }
    }

    /**
     * A tap retries only when the network is up, swapping the panel for the spinner until the
     * reply arrives; offline it shows a toast and keeps the panel.
     */
    public void setEmptyView(final LinearLayout emptyView, final ProgressBar progressBar) {
        emptyView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PromotionUtils.isNetworkAvailable(mActivity)) {
                    mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    progressBar.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mActivity,R.string.net_unavailable,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows exactly one of the footer's four states: failed when the network is up, no-network
     * otherwise.
     */
    private void showFailHint() {
        final LoadingView loadingView = mOnlineThemeGrid.getLoadingView();
        if(PromotionUtils.isNetworkAvailable(mActivity)) {
            loadingView.progressView.setVisibility(View.GONE);
            loadingView.noNetworkView.setVisibility(View.GONE);
            loadingView.failedView.setVisibility(View.VISIBLE);
            loadingView.endView.setVisibility(View.GONE);
        }else {
            loadingView.progressView.setVisibility(View.GONE);
            loadingView.noNetworkView.setVisibility(View.VISIBLE);
            loadingView.failedView.setVisibility(View.GONE);
            loadingView.endView.setVisibility(View.GONE);
        }
        //设置重新加载监听
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while loadingView.isLoading is set.
                if(!loadingView.isLoading) {
                    if(PromotionUtils.isNetworkAvailable(mActivity)) {
                        loadingView.progressView.setVisibility(View.VISIBLE);
                        loadingView.noNetworkView.setVisibility(View.GONE);
                        loadingView.failedView.setVisibility(View.GONE);
                        loadingView.endView.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    } else {
                        Toast.makeText(mActivity,R.string.net_unavailable,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The JSON is read twice. First org.json checks the themes array: a missing or non-array field
     * raises JSONException and posts MSG_ERROR, and an empty array returns with nothing changed.
     * Then Gson maps the same text into OnlineThemeFromServer.
     */
    private void initOnlineTheme(String response) {
            ArrayList<OnlineThemeInfo> themes = new ArrayList<OnlineThemeInfo>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray themeJson = jsonObject.getJSONArray("themes");
                if(themeJson.length() == 0) {
                    return;
                }
                Gson gson = new Gson();
                OnlineThemeFromServer onlineThemes = gson.fromJson(response, new TypeToken<OnlineThemeFromServer>() {
                }.getType());

                if (onlineThemes == null || onlineThemes.themes == null) {
                    return;
                }

                // Already installed packages are dropped, so 20 themes with 3 installed yield 17.
                for (OnlineThemeInfo themeInfo : onlineThemes.themes) {
                    if (!PromotionUtils.isPackageInstalled(mActivity, themeInfo.package_name)) {
                        themes.add(themeInfo);
                    }
                }

                mOnlineThemeProgressBar.setVisibility(View.GONE);
                // The adapter is attached on the first successful parse only.
                if (mOnlineThemeGrid.getAdapter() == null) {
                    mOnlineThemeGrid.setAdapter(mOnlineThemeAdapter);
                }

                // Replaced in place without touching mPageIndex, so updatePageList below shows as
                // many pages as before.
                mOnlineThemes.clear();
                mOnlineThemes.addAll(themes);
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                // The slide hint stays until tapped; the tap hides it and records in preferences
                // that it was shown.
                if (SettingsHelper.shouldShowSlideHint(sp)) {
                    iv_themes_slid_top_bottom.setVisibility(View.VISIBLE);
                }
                iv_themes_slid_top_bottom.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(iv_themes_slid_top_bottom.getVisibility() == View.VISIBLE) {
                            iv_themes_slid_top_bottom.setVisibility(View.GONE);
                            SettingsHelper.markSlideHintShown(sp);
                        }
                    }
                });

                updatePageList();
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
    }

    /**
     * 分页更新列表
     */
    private void updatePageList() {
        // Above 16 themes, the shown list is the first mPageIndex*16 items, with the end index
        // taken from MediaUtils.clampNonNegative of that count and the list size. At 16 or fewer,
        // all are shown. Paging is re-enabled every time, and onLoadMoreItems turns it off once it
        // finds nothing left.
        int itemCount = mPageIndex * PAGE_ITEM_SIZE;
        if(mOnlineThemes.size() > PAGE_ITEM_SIZE) {
            List<OnlineThemeInfo> list = mOnlineThemes.subList(0, MediaUtils.clampNonNegative(itemCount, mOnlineThemes.size()));
            mShownThemeList.clear();
            mShownThemeList.addAll(list);
        } else {
            mShownThemeList.clear();
            mShownThemeList.addAll(mOnlineThemes);

        }
        mOnlineThemeAdapter.notifyDataSetChanged();
        mOnlineThemeGrid.setHasMoreItems(true);
    }

    /**
     * 剩余主题不足一页时,执行最后一页数据更新
     * @param itemCount 要显示的主题数量
     */
    private void updateLastPageList(int itemCount) {
        // itemCount must not exceed mOnlineThemes.size(), or subList throws; the only caller
        // passes the size itself.
        List<OnlineThemeInfo> list = mOnlineThemes.subList(0, itemCount);
        mShownThemeList.clear();
        mShownThemeList.addAll(list);
        mOnlineThemeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume from the root view kept by init.
        FloatingActionButton mFab = (FloatingActionButton) mMainView.findViewById(R.id.fab);
        // IS_FIRST_ONLINE stays true until the button is tapped while a pulse animation exists;
        // until then the button pulses on each resume.
        if(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("IS_FIRST_ONLINE",true))
        {
            mAnimatorSetOnline = ViewPulser.pulse(mFab);
            if(mAnimatorSetOnline != null){
                mAnimatorSetOnline.start();
            }
        }

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMarketHelper.openUrl(mActivity, "market://search?q=pub:Sample Studio");

                if(mAnimatorSetOnline !=null){
                    // Listeners are removed before end() so none of them receive the end event.
                    mAnimatorSetOnline.removeAllListeners();
                    mAnimatorSetOnline.end();
                    mAnimatorSetOnline.cancel();
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("IS_FIRST_ONLINE", false).apply();
                }
            }
        });
        // Only category detail shows the button; each tag opens an analytics page that onPause
        // closes with the same name.
        if("featuredThemeFragment".equals(mTag)) {
            MobclickAgent.onPageStart(getString(R.string.featured_theme_page_title));
            mFab.setVisibility(View.GONE);
        } else if("popularThemeFragment".equals(mTag)) {
            mFab.setVisibility(View.GONE);
            MobclickAgent.onPageStart(getString(R.string.popular_theme_page_title));
        } else if("categoryDetailfragment".equals(mTag)) {
            mFab.setVisibility(View.VISIBLE);
            MobclickAgent.onPageStart("CategoryDetail");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pulse while paused; onResume builds a new one as long as the flag is still
        // set.
        if(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("IS_FIRST_ONLINE",true) && mAnimatorSetOnline !=null)
        {
            mAnimatorSetOnline.removeAllListeners();
            mAnimatorSetOnline.end();
            mAnimatorSetOnline.cancel();
        }
        if("featuredThemeFragment".equals(mTag)) {
            MobclickAgent.onPageEnd(getString(R.string.featured_theme_page_title));
        } else if("popularThemeFragment".equals(mTag)) {
            MobclickAgent.onPageEnd(getString(R.string.popular_theme_page_title));
        } else if("categoryDetailfragment".equals(mTag)) {
            MobclickAgent.onPageEnd("CategoryDetail");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending message, so queued requests and unhandled responses already in the
        // queue are discarded.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties both lists and detaches the adapter from the grid.
        if(mOnlineThemes != null && !mOnlineThemes.isEmpty()) {
            mOnlineThemes.clear();
        }
        if(mShownThemeList != null && !mShownThemeList.isEmpty()) {
            mShownThemeList.clear();
        }
        mOnlineThemeGrid.setAdapter(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first time the page becomes visible sends MSG_START; later visibility changes
        // do nothing here.
        if(isVisibleToUser) {
            if(misLoadOnce) {
                mHandler.sendEmptyMessage(MSG_START);
                misLoadOnce = false;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
