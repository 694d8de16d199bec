/*
 * Shows promotional apps in an auto-scrolling banner above two swipeable tabs, using a JSON list
 * fetched over HTTP and cached in the default shared preferences. Work runs through the handler's
 * numbered messages. Each onStart posts 0, which applies the cached JSON and then requests the
 * full list. The refresh menu item posts 1, which compares a server hash with the stored one and
 * fetches the full list only when the hash changed. Parsed data goes through applyPromotions into
 * the shared category map, which both the banner builder and the tab adapter read. onStop drops
 * queued messages and cancels open requests.
 */
package com.miriria.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriria.promotion.fragment.PromotionFragment;
import com.miriria.promotion.utils.ImageLoaderHelper;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.PromotionAppInfo;
import com.miriria.promotion.entity.PromotionInfoFromServer;
import com.miriria.widget.AutoScrollViewPager;
import com.miriria.widget.AutoScrollViewPagerAdapter;
import com.miriria.widget.ProgressDialog;
import com.miriria.widget.pageindicator.LinePageIndicator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class PromotionActivity extends AppCompatActivity {

    private static final String TAG = PromotionActivity.class.getSimpleName();

    /**
     * Set to the activity itself in onCreate. The handler, the click listener and the static
     * applyPromotions use it for toasts, network checks and package lookups.
     */
    private Context context;
    private AutoScrollViewPager scrollPager;
    private LinePageIndicator indicator;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;


    private PromotionActivity.PromotionPagerAdapter pagerAdapter;
    private AutoScrollViewPagerAdapter scrollAdapter;
    /**
     * Holds the banner pages. populateScrollItems clears and refills this list, then notifies
     * scrollAdapter, which was given it in onCreate.
     */
    private ArrayList<View> scrollViews = new ArrayList<View>();
    /**
     * Keyed by "game", "app" and "high". onCreate stores empty lists under all three keys so the
     * tab adapter and banner builder never read null before data arrives.
     */
    private HashMap<String, ArrayList<PromotionAppInfo>> promotionsByType;

    private AsyncHttpClient httpClient;
    protected ProgressDialog progressDialog;

    /**
     * Becomes true once a network request has answered or was skipped for lack of network. Cases 4
     * and 5 dismiss the dialog only then. So if the cached JSON fails to parse during case 0, the
     * dialog stays up until the network result arrives.
     */
    private boolean dataLoaded = false;
    private boolean stopped = false;// true after onStop; the pager adapter is not refreshed then
    /**
     * Created during field initialisation, which binds it to the main thread's looper. All message
     * cases therefore touch views safely, including those posted from the HTTP callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0://开始加载数据
                    dataLoaded = false;
                    progressDialog.show();

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PromotionActivity.this);
                    String jsonStr = sp.getString("pref_key_cache", "");
                    if (!TextUtils.isEmpty(jsonStr)) {//先加载缓存的数据
                        applyPromotions(PromotionActivity.this, jsonStr);
                    }
                    // The full list is always requested after the cache, even when the cache was
                    // applied. The screen shows cached entries first, and a fresh reply then
                    // replaces them.
                    sendEmptyMessage(2);
                    break;
                case 1://刷新
                    if (PromotionUtils.isNetworkAvailable(context)) {
                        RequestParams params = new RequestParams();
                        httpClient.get("https://promotions.example/app_promotions/promotions.php?hash=true", params, new AsyncHttpResponseHandler() {
                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PromotionActivity.this);
                                String hash = sp.getString("pref_promop_apps_hash_code", "");
                                // The body of the hash request is treated as plain text and
                                // compared with the value stored by the previous refresh.
                                String hashCode = new String(responseBody);
                                if (!hashCode.equals(hash)) {
                                    sendEmptyMessage(2);
                                    // The new hash is stored right after the full-list fetch is
                                    // queued, not after that fetch succeeds.
                                    sp.edit().putString("pref_promop_apps_hash_code", hashCode).commit();
                                } else {
                                    // Unchanged hash: message 5 carries no payload, so case 5 only
                                    // rebuilds the tabs from the current map and dismisses the
                                    // dialog.
                                    dataLoaded = true;
                                    sendEmptyMessage(5);
                                }
                            }

                            @Override
                            public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                dataLoaded = true;
                                // The payload has the form "status:error text". It differs from
                                // the json_error string, so case 4 shows the net_unavailable
                                // toast.
                                handler.sendMessage(handler.obtainMessage(4, statusCode + ":" + error.toString()));
                            }
                        });
                    } else {
                        dataLoaded = true;
                        sendEmptyMessage(3);
                    }
                    break;
                case 2://获取数据
                    if (PromotionUtils.isNetworkAvailable(context)) {
                        RequestParams params = new RequestParams();
                        httpClient.get("https://promotions.example/app_promotions/promotions.php", params, new AsyncHttpResponseHandler() {
                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                dataLoaded = true;
                                // The raw body is handed to case 5, which parses it on the main
                                // thread through applyPromotions.
                                handler.sendMessage(handler.obtainMessage(5, new String(responseBody)));
                            }

                            @Override
                            public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                dataLoaded = true;
                                handler.sendMessage(handler.obtainMessage(4, statusCode + ":" + error.toString()));
                            }
                        });
                    } else {
                        dataLoaded = true;
                        sendEmptyMessage(3);
                    }
                    break;
                case 3://网络断开
                    // The dialog is dismissed here without checking dataLoaded, because every path
                    // that posts 3 has already set it.
                    Toast.makeText(context, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case 4://数据加载失败
                    // Every sender in this class passes a payload, so the toast shows on each
                    // failure: bad data says so, anything else is a network failure; the dialog
                    // waits for dataLoaded.
                    if (null != msg.obj)
                        Toast.makeText(context, getString(R.string.json_error).equals(msg.obj)
                                ? R.string.json_error : R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    if (dataLoaded) progressDialog.dismiss();
                    break;
                case 5://获取到数据
                    // A payload means a full reply to parse and apply. No payload comes from an
                    // unchanged hash and only needs a tab refresh.
                    if (msg.obj != null) {
                        applyPromotions(PromotionActivity.this, msg.obj.toString());
                    } else {
                        if (!stopped) pagerAdapter.notifyDataSetChanged();
                    }
                    if (dataLoaded) progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The tag is the PromotionAppInfo set in populateScrollItems. Only banner pages get
            // this listener.
            PromotionAppInfo appInfo = (PromotionAppInfo) v.getTag();
            PromotionUtils.openUrl(context, appInfo.url);
        }
    };


    /**
     * Static and given the activity explicitly. It parses the JSON, caches the raw string, and
     * keeps only entries whose package is not installed. It then replaces the three category
     * lists, rebuilds the banner and rebuilds the tabs unless stopped. If parsing throws, message
     * 4 with the json_error text is queued, the reply is not cached and all three lists come out empty.
     */
    private static void applyPromotions(PromotionActivity promotionActivity, String data) {
        // Stays null when parsing throws. The null check below then skips caching and leaves all
        // three lists empty.
        PromotionInfoFromServer promotionInfoFromServer = null;
        try {
            promotionInfoFromServer = new Gson().fromJson(data, new com.google.gson.reflect.TypeToken<PromotionInfoFromServer>() {
            }.getType());
        } catch (Exception ex) {
            Log.e(TAG, data + "----" + ex.toString());
            promotionActivity.handler.sendMessage(promotionActivity.handler.obtainMessage(4, promotionActivity.getString(R.string.json_error)));
        }

        // This string is what case 0 reads on the next start; a reply that does not parse is not kept.
        if (promotionInfoFromServer != null)
            PreferenceManager.getDefaultSharedPreferences(promotionActivity).edit().putString("pref_key_cache", data).commit();

        ArrayList<PromotionAppInfo> games = new ArrayList<PromotionAppInfo>();
        ArrayList<PromotionAppInfo> apps = new ArrayList<PromotionAppInfo>();
        ArrayList<PromotionAppInfo> highlights = new ArrayList<PromotionAppInfo>();

        if (promotionInfoFromServer != null && promotionInfoFromServer.promotions != null) {
            if (promotionInfoFromServer.promotions.games != null) {
                for (PromotionAppInfo info : promotionInfoFromServer.promotions.games) {
                    // Installed packages are dropped. For example, three games with one already
                    // installed yield a games tab of two.
                    if (!PromotionUtils.isPackageInstalled(promotionActivity.context, info.package_name)) {
                        games.add(info);
                    }
                }
            }
            if (promotionInfoFromServer.promotions.apps != null) {
                for (PromotionAppInfo info : promotionInfoFromServer.promotions.apps) {
                    if (!PromotionUtils.isPackageInstalled(promotionActivity.context, info.package_name)) {
                        apps.add(info);
                    }
                }
            }
            if (promotionInfoFromServer.promotions.highlights != null) {
                for (PromotionAppInfo info : promotionInfoFromServer.promotions.highlights) {
                    if (!PromotionUtils.isPackageInstalled(promotionActivity.context, info.package_name)) {
                        highlights.add(info);
                    }
                }
            }
        }

        // Fresh lists replace the old ones under each key. Existing fragments keep the lists they
        // got as arguments until the pager rebuilds them.
        promotionActivity.promotionsByType.put("game", games);
        promotionActivity.promotionsByType.put("app", apps);
        promotionActivity.promotionsByType.put("high", highlights);

        // The banner is rebuilt even while stopped. Only the tab refresh below is skipped then.
        promotionActivity.populateScrollItems();

        if (!promotionActivity.stopped) promotionActivity.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any message can run, since onStart posts the first message only after
        // onCreate.
        promotionsByType = new HashMap<>();

        httpClient = new AsyncHttpClient();

        context = this;

        progressDialog = new ProgressDialog(context);

        setContentView(R.layout.promotion_activity_layout);

        scrollPager = (AutoScrollViewPager) findViewById(R.id.view_pager_scroll);
        indicator = (LinePageIndicator) findViewById(R.id.indicator_scroll);
        tabLayout = (SlidingTabLayout) findViewById(R.id.indicator_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager_tab);

        // The adapter reads promotionsByType lazily in getItem, so the empty lists stored at the
        // end of onCreate are in place before pages are built.
        pagerAdapter = new PromotionActivity.PromotionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so with two tabs both fragments stay built.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setCustomTabView(R.layout.sliding_tab_indicator);

        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Position 0 logs "Promotions_HotApps" and position 1 logs "Promotions_HotGames".
                // Any other position logs "Promotions" alone.
                String action = "Promotions";
                switch (position) {
                    case 0:
                        action = action + "_HotApps";
                        break;
                    case 1:
                        action = action + "_HotGames";
                        break;
                    default:
                        break;
                }
                EventTracker.logEvent(getApplication(), action);
            }
        });

        // The banner starts with no pages. populateScrollItems fills them once applyPromotions has
        // run.
        scrollAdapter = new AutoScrollViewPagerAdapter(scrollViews);
        scrollPager.setAdapter(scrollAdapter);
        scrollPager.setCurrentItem(0);
        scrollPager.setTag(true);
        indicator.setViewPager(scrollPager);
        // Pages advance every 6000 ms. The same delay is passed to startAutoScroll.
        scrollPager.setInterval(6000l);//6秒自动翻页
        scrollPager.startAutoScroll(6000);

        // Empty placeholders so getItem and populateScrollItems find a list under every key before
        // the first reply is parsed.
        ArrayList<PromotionAppInfo> games = new ArrayList<PromotionAppInfo>();
        ArrayList<PromotionAppInfo> apps = new ArrayList<PromotionAppInfo>();
        ArrayList<PromotionAppInfo> highlights = new ArrayList<PromotionAppInfo>();
        promotionsByType.put("game", games);
        promotionsByType.put("app", apps);
        promotionsByType.put("high", highlights);

        EventTracker.logEvent(getApplication(), "Promotions");
    }

    private void populateScrollItems() {
        scrollViews.clear();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollPager.getLayoutParams();
        // The banner is two fifths of the screen width tall. For example, a 1080 px wide screen
        // gives a 432 px banner.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * 2 / 5;
        ArrayList<PromotionAppInfo> highlights = promotionsByType.get("high");
        for (PromotionAppInfo info : highlights) {
            View view = LayoutInflater.from(PromotionActivity.this).inflate(R.layout.promotion_scroll_view_item, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.promotion_app_image);
            // The requested image size matches the banner box, so each image is decoded at width
            // by width*2/5 pixels.
            ImageSize imageSize = new ImageSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels * 2 / 5);
            // The default image is shown while loading and whenever loading fails or is cancelled.
            // The loaded bitmap replaces it on success.
            ImageLoaderHelper.load(info.getIconUrl(), imageSize, new SimpleImageLoadingListener() {
                @Override
                public final void onLoadingComplete(String uri, View v, Bitmap loadedImg) {
                    super.onLoadingComplete(uri, v, loadedImg);
                    imageView.setImageBitmap(loadedImg);
                }

                @Override
                public final void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    imageView.setImageResource(R.drawable.image_loaded_by_default);
                }

                @Override
                public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    imageView.setImageResource(R.drawable.image_loaded_by_default);
                }

                @Override
                public final void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    imageView.setImageResource(R.drawable.image_loaded_by_default);
                }
            });
            // itemClickListener reads this tag to find the URL to open.
            view.setTag(info);
            view.setOnClickListener(itemClickListener);
            scrollViews.add(view);
        }
        scrollAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.promotion_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        if (menuItem.getItemId() == R.id.action_refresh) {
            // A refresh goes through the hash check (message 1) instead of the full fetch that
            // onStart triggers.
            handler.sendEmptyMessage(1);
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    protected void onStop() {
        // Queued messages and open requests are dropped before stopped is set. Replies that still
        // arrive skip the tab refresh because of the flag.
        handler.removeCallbacksAndMessages(null);
        httpClient.cancelAllRequests(true);
        stopped = true;//stop显示fragment
        super.onStop();
    }

    @Override
    protected void onStart() {
        stopped = false;//可以显示fragment了
        // Every start, including a return from the background, reloads the cache and fetches the
        // full list again.
        handler.sendEmptyMessage(0);
        super.onStart();
    }

    /**
     * Builds the two tab fragments from promotionsByType. It returns POSITION_NONE so that every
     * notifyDataSetChanged recreates them with the current lists.
     */
    final class PromotionPagerAdapter extends FragmentStatePagerAdapter {

        public PromotionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Position 0 is titled tab_app and position 1 tab_featured. The empty default is never
            // reached while getCount returns 2.
            String result = "";
            switch (position) {
                case 0:
                    result = getString(R.string.tab_app);
                    break;
                case 1:
                    result = getString(R.string.tab_featured);
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // Position 0 keeps "app" and position 1 switches to "game". The "high" list appears
            // only in the banner.
            String type = "app";
            switch (position) {
                case 1:
                    type = "game";
                    // falls through: both tabs are lists of the same kind
                case 0:
                    fragment = new PromotionFragment();
                    // The list is passed as an argument only when the fragment is created. New
                    // data reaches the tab only when the fragment is rebuilt, which is why
                    // getItemPosition returns POSITION_NONE.
                    bundle.putSerializable("data", promotionsByType.get(type));
                    fragment.setArguments(bundle);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE: pages are rebuilt on every data change
            return POSITION_NONE;
        }

        @Override
        public final int getCount() {
            // The tab count is fixed at two, matching the two cases in getItem. No position
            // reaches the null default.
            return 2;
        }
    }
}
