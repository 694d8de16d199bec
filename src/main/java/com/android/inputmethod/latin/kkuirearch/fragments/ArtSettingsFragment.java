/*
 * Shows a list of online art packages fetched from a server, with every step run as a message on
 * one Handler. On start, the cached JSON from preferences is shown at once, and then the full info
 * is requested. A successful response is parsed, cached and shown through initOnlineTheme. The
 * hash messages compare a server hash with the stored one and request the info only when the two
 * differ. onStop removes any queued messages.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapters.ThemeRecyclerAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.utils.PromotionUtils;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

public class ArtSettingsFragment extends BaseFragment {
    /**
     * These are message codes for mHandler. Network callbacks only post them, so all parsing and
     * UI work runs on the handler's thread.
     */
    private static final int MSG_START = 0;
    private static final int MSG_NET_REQUEST_HASH = 1;
    private static final int MSG_NET_REQUEST_INFO = 2;
    private static final int MSG_NET_ERROR = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_NET_SUC = 5;
    private static final int MSG_NET_HANDLE_HASH = 6;
    public static final String DOMAIN = "www.sample-host.example:7080";

    private static final String HASH_API = "http://" + DOMAIN
            + "/online_art/art.php?hash=true";
    private static final String INFO_API = "http://" + DOMAIN
            + "/online_art/art.php";
    /**
     * These preference keys hold the last server hash and the raw JSON of the last info response.
     */
    private static final String PREF_ONLINE_ART_HASH_CODE = "pref_online_art_hash_code";
    private static final String PREF_ONLINE_ART_INFO_CACHE = "pref_online_art_info_cache";
    private RecyclerView mOnlineArtPage;
    private Activity mActivity;
    private ThemeRecyclerAdapter mOnlineArtAdapter;
    private ArrayList<OnlineThemeInfo> mOnlineArtList = new ArrayList<ArtSettingsFragment.OnlineThemeInfo>();
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * A Handler made without a Looper binds to the thread that creates it, here the fragment's
     * thread, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    // Showing the cache first lets the list appear before the network replies.
                    String info_cache = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_ONLINE_ART_INFO_CACHE, "");
                    if (!TextUtils.isEmpty(info_cache)) {
                        initOnlineTheme(info_cache);
                    }
                    // This is only queued, so the request starts after this message has been
                    // handled.
                    sendEmptyMessage(MSG_NET_REQUEST_INFO);
                    break;

                case MSG_NET_REQUEST_HASH:
                    if (PromotionUtils.isNetworkAvailable(mActivity)) {
                        // Each hash request makes a new client, while the info request reuses one
                        // that already exists.
                        mAsyncHttpClient = new AsyncHttpClient();
                        mAsyncHttpClient.get(HASH_API, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The body is decoded with the platform's default charset.
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_NET_HANDLE_HASH, new String(responseBody)));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                mHandler.sendEmptyMessage(MSG_ERROR);
                            }
                        });
                    } else {
                        sendEmptyMessage(MSG_NET_ERROR);
                    }
                    break;

                case MSG_NET_REQUEST_INFO:
                    if (PromotionUtils.isNetworkAvailable(mActivity)) {
                        if (mAsyncHttpClient == null) {
                            mAsyncHttpClient = new AsyncHttpClient();
                        }
                        mAsyncHttpClient.get(INFO_API, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_NET_SUC, new String(responseBody)));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                mHandler.sendEmptyMessage(MSG_ERROR);
                            }
                        });
                    } else {
                        sendEmptyMessage(MSG_NET_ERROR);
                    }
                    break;

                case MSG_NET_ERROR:
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_ERROR:
                    // A toast appears only when obj is set. The failure callbacks above send
                    // MSG_ERROR without one, so they show nothing.
                    if (msg.obj != null) {
                        Toast.makeText(mActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_NET_SUC:
                    initOnlineTheme(msg.obj.toString());
                    break;

                case MSG_NET_HANDLE_HASH:
                    String hash = msg.obj.toString();
                    String local_hash = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_ONLINE_ART_HASH_CODE, "");
                    // The new hash is stored as soon as it differs, before the info it triggers
                    // has arrived.
                    if (!hash.equals(local_hash)) {
                        sendEmptyMessage(MSG_NET_REQUEST_INFO);
                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(PREF_ONLINE_ART_HASH_CODE, hash).apply();
                    }
                    break;
            }
        }
    };

    /**
     * If parsing fails, list stays null, so the shown list is kept, but the raw string is still
     * written as the new cache.
     */
    private void initOnlineTheme(String local_cache) {
        OnlineThemeFromServer list = null;
        try {
            list = new Gson().fromJson(local_cache, new TypeToken<OnlineThemeFromServer>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(PREF_ONLINE_ART_INFO_CACHE, local_cache).commit();
        if (list != null && list.themes != null) {
            mOnlineArtList.clear();
            for (OnlineThemeInfo s : list.themes) {
                mOnlineArtList.add(s);
            }
            // The adapter receives this same list object, so it sees the cleared and refilled
            // contents directly.
            mOnlineArtAdapter.themes = mOnlineArtList;
            mOnlineArtAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.online_art_page_layout, container, false);
        mOnlineArtPage = (RecyclerView) layout.findViewById(R.id.list);
        mOnlineArtPage.setHasFixedSize(true);
        mOnlineArtPage.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mActivity is set in onAttach, which runs before onCreateView, so it is not null here.
        mOnlineArtAdapter = new ThemeRecyclerAdapter(mActivity);
        mOnlineArtPage.setAdapter(mOnlineArtAdapter);
        mOnlineArtAdapter.notifyDataSetChanged();
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This drops only queued messages. A request that is already running still posts its
        // result when it finishes.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Emoji Art");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Emoji Art");
    }

    /**
     * Gson fills these by field name, so the response looks like
     * {"themes":[{"title":...,"package_name":...,"icon":...,"url":...}]}.
     */
    public class OnlineThemeFromServer implements Serializable {
        public OnlineThemeInfo[] themes;
    }

    public class OnlineThemeInfo implements Serializable {
        public String title;
        public String package_name;
        public String icon;
        public String url;
    }
}
