/*
 * Shows a list of theme categories fetched as JSON from the URL given to newInstance, and opens a
 * detail screen for the tapped category. Loading starts lazily when the page becomes visible.
 * setUserVisibleHint posts a request message to mHandler, the async HTTP callbacks post success or
 * error messages back, and the handler parses the body into mCategoryThemeInfos, which the adapter
 * displays. mIsLoadOnce gates the fetch so it runs once per instance unless a failure resets it,
 * and a tap on the failure view retries when the network is available. Page start and end are
 * reported to analytics on resume and pause.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.CategoryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.adapters.CategoryAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.CategoryInfo;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key under which newInstance stores the URL that onCreate reads back.
     */
    private static final String URL = "URL";
    private CategoryAdapter mAdapter;
    private ListView mListView;
    private String mUrl = null;
    /**
     * Backing list shared with the adapter; parsed results are appended to it, and onDestroy
     * clears it.
     */
    private List<CategoryInfo> mCategoryThemeInfos = new ArrayList<CategoryInfo>();
    /**
     * Separate from the base class field of the same name; the code in this class reads this one.
     */
    private Activity mActivity;
    private AsyncHttpClient mAsyncHttpClient;
    private View mLoadFail;
    private ProgressBar mLoading;
    /**
     * True while a fetch is still owed: set at first and after an error, and cleared as soon as a
     * request is posted.
     */
    private boolean mIsLoadOnce = true;
    private static final int MSG_NET_REQUEST_INFO = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_NET_SUC = 2;
    /**
     * Built without an explicit looper, so it uses the thread that creates the fragment, normally
     * the main thread; messages from the HTTP callbacks are therefore handled where views can be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NET_REQUEST_INFO:
                    getInfoFromNet(mUrl);
                    break;
                case MSG_ERROR:
                    // The next time the page is shown it loads again, also into a rebuilt view.
                    mIsLoadOnce = true;
                    setEmptyView(mLoadFail, mLoading);
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NET_SUC:
                    // msg.obj holds the response body as the String built in onSuccess.
                    initOnlineTheme(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * The URL is kept in the arguments Bundle, so it is restored when the fragment is recreated.
     */
    public static CategoryFragment newInstance(String url) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        mListView = (ListView) rootView.findViewById(R.id.category_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLoading = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // When the view is rebuilt after a load that has not failed, the spinner stays hidden. Data
        // already fetched remains in mCategoryThemeInfos and is reattached in onActivityCreated.
        if (!mIsLoadOnce) {
            mLoading.setVisibility(View.GONE);
        }
        mLoadFail = rootView.findViewById(R.id.loading_fail);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the same list instance that initOnlineTheme appends to, so
        // notifyDataSetChanged shows new items without replacing the adapter.
        mAdapter = new CategoryAdapter(mActivity, mCategoryThemeInfos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void getInfoFromNet(String url) {
        // One client is created and reused for retries; the 7000 ms timeout is reapplied on each
        // call.
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        mAsyncHttpClient.setTimeout(7000);
        mAsyncHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_NET_SUC;
                // Decoded with the platform default charset.
                msg.obj = new String(responseBody);
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_ERROR;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Swaps the spinner for the failure view and turns the failure view into a retry button; the
     * retry posts the same request message used for the first load and shows the spinner again.
     */
    public void setEmptyView(final View loadFail, final ProgressBar progressBar) {
        loadFail.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PromotionUtils.isNetworkAvailable(mActivity)) {
                    mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    progressBar.setVisibility(View.VISIBLE);
                    loadFail.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects a body of the form {"category": [...]} and parses each element with
     * CategoryInfo.parseJson. Items go into a temporary list first, so a JSONException partway
     * through adds nothing and takes the error path to the retry view. A null or empty body does
     * nothing, and the spinner is left as it is.
     */
    private void initOnlineTheme(String res) {
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        if (res != null && res.length() != 0) {
            try {
                JSONObject jsonObj = new JSONObject(res);
                JSONArray array = jsonObj.getJSONArray("category");
                for (int i = 0; i < array.length(); i++) {
                    list.add(CategoryInfo.parseJson(array.getJSONObject(i)));
                }
                // Results are appended to the list the adapter already holds, and then the spinner
                // is hidden.
                mCategoryThemeInfos.addAll(list);
                mAdapter.notifyDataSetChanged();
                mLoading.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCategoryThemeInfos != null && !mCategoryThemeInfos.isEmpty()) {
            mCategoryThemeInfos.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as an index into mCategoryThemeInfos, the list the adapter was built
        // on.
        Intent intent = new Intent(mActivity, CategoryDetailActivity.class);
        intent.putExtra("category_name", mCategoryThemeInfos.get(position).getName());
        intent.putExtra("category_des", mCategoryThemeInfos.get(position).getDes());
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The request goes through mHandler and is sent once per instance until one fails.
        // mIsLoadOnce is cleared at once, so repeated visibility changes do not refetch while a
        // request is pending or has succeeded.
        if (isVisibleToUser) {
            if (mIsLoadOnce) {
                mHandler.sendEmptyMessage(MSG_NET_REQUEST_INFO);
                mIsLoadOnce = false;
            }
        }
        // The request is only posted here; the fetch itself runs later when mHandler handles the
        // message.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name comes from a string resource, and onPause ends the same name.
        MobclickAgent.onPageStart(getString(R.string.category_theme_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.category_theme_page_title));
    }
}
