/*
 * Fetches the sticker list once per view and keeps the raw reply in mResponse. showStickers parses
 * that reply into the list and banner adapters. Each pack's installed flag comes from the
 * pref_sticker_installed_list preference. So the action_sticker_changed broadcast only has to
 * rerun showStickers on the stored reply, with no new request. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it lives exactly as long as the view.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.StickersSortActivity;
import com.android.inputmethod.latin.kkuirearch.adapters.ImagePagerAdapter;
import com.android.inputmethod.latin.kkuirearch.adapters.StickerAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.entity.StickerList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import emoji.keyboard.emoticonkeyboard.R;

/**
 * The sticker gallery page: the online sticker packs of the sticker server under a banner of the
 * top packs, each marked installed or not; a pack opens its detail page, the sort button the
 * installed packs' order. It reloads when a pack is installed, removed or reordered.
 */
public class StickerGalleryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String STICKER_URL = "http://api.example:7080/sticker/sticker.php";

    /**
     * Shared by reference with mAdapter, so it is refilled in place and then notified rather than
     * replaced.
     */
    private final List<StickerInfo> mStickers = new ArrayList<>();
    /**
     * Shared the same way with mBannerAdapter, and rebuilt in full on each showStickers call.
     */
    private final List<ImageView> mBanners = new ArrayList<>();
    private StickerAdapter mAdapter;
    private ImagePagerAdapter mBannerAdapter;
    private View mProgress;
    /**
     * The last successful reply body. It stays null until the first reply arrives, and
     * showStickers does nothing before then.
     */
    private String mResponse;

    private final BroadcastReceiver mStickerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the stored reply, so an install, removal or reorder made elsewhere updates
            // the installed marks without a new request.
            showStickers();
        }
    };

    public static StickerGalleryFragment newInstance() {
        return new StickerGalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_gallery, container, false);
        mProgress = view.findViewById(R.id.progressBar);
        ListView listView = (ListView) view.findViewById(R.id.sticker_list);
        mAdapter = new StickerAdapter(mActivity, mStickers);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mBannerAdapter = new ImagePagerAdapter(mActivity, mBanners);
        ((ViewPager) view.findViewById(R.id.sticker_banner)).setAdapter(mBannerAdapter);
        view.findViewById(R.id.sticker_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, StickersSortActivity.class));
            }
        });
        IntentFilter filter = new IntentFilter("action_sticker_changed");
        // From API 33, a receiver for a non-system broadcast must state whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mStickerChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mStickerChangedReceiver, filter);
        }
        // The request starts each time the view is created, so returning to this page fetches the
        // list again. By default AsyncHttpClient runs the callbacks on the thread that made the
        // call, here the main thread, so they can touch views.
        new AsyncHttpClient().get(STICKER_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mResponse = new String(responseBody);
                // If the fragment is already detached, showStickers returns early, and the reply
                // stays in mResponse.
                showStickers();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mProgress.setVisibility(View.GONE);
                // The toast needs the fragment to be attached. The progress view is hidden either
                // way.
                if (isAdded()) {
                    Toast.makeText(mActivity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Each new view registers the receiver again.
        mActivity.unregisterReceiver(mStickerChangedReceiver);
    }

    private void showStickers() {
        // There is nothing to show before a reply arrives, and no usable context once the fragment
        // is detached.
        if (mResponse == null || !isAdded()) {
            return;
        }
        // The spinner is hidden even if parsing fails below. In that case the previous list stays
        // on screen.
        mProgress.setVisibility(View.GONE);
        StickerList stickerList;
        try {
            // Gson throws JsonSyntaxException, a RuntimeException, on malformed JSON. It returns
            // null for an empty or JSON-null body.
            stickerList = new Gson().fromJson(mResponse, StickerList.class);
        } catch (RuntimeException e) {
            return;
        }
        if (stickerList == null) {
            return;
        }
        // With the default empty string, Gson yields null, and every pack is then shown as not
        // installed.
        List<StickerInfo> installed = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("pref_sticker_installed_list", ""), new TypeToken<List<StickerInfo>>() {
                }.getType());
        mStickers.clear();
        if (stickerList.getSticker_list() != null) {
            for (StickerInfo sticker : stickerList.getSticker_list()) {
                // contains relies on StickerInfo.equals and makes one pass over the installed list
                // per pack. For example, 20 packs and 5 installed ones make at most 100
                // comparisons.
                sticker.isInstalled = installed != null && installed.contains(sticker);
                mStickers.add(sticker);
            }
        }
        mAdapter.notifyDataSetChanged();
        mBanners.clear();
        if (stickerList.getTop_sticker_list() != null) {
            for (final StickerInfo sticker : stickerList.getTop_sticker_list()) {
                SimpleDraweeView banner = new SimpleDraweeView(mActivity);
                // Each banner loads its pack's top image through Fresco, and a click opens the
                // same detail page as the list row.
                banner.setImageURI(Uri.parse(sticker.getTop_img_url()));
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop variable is final so that the listener can capture it.
                        openDetail(sticker);
                    }
                });
                mBanners.add(banner);
            }
        }
        mBannerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mStickers directly, because no header view is added to the list here.
        openDetail(mStickers.get(position));
    }

    private void openDetail(StickerInfo sticker) {
        // The detail page gets the pack's fields as extras, including the installed flag computed
        // in showStickers.
        Intent intent = new Intent(mActivity, StickersGalleryDetailActivity.class);
        intent.putExtra("title", sticker.getTitle());
        intent.putExtra("package_name", sticker.getPackage_name());
        intent.putExtra("isInstalled", sticker.isInstalled);
        intent.putExtra("downloads", sticker.getDownloads());
        intent.putExtra("url", sticker.getPlay_url());
        intent.putExtra("top_img_url", sticker.getTop_img_url());
        intent.putExtra("bottom_img_url", sticker.getBottom_img_url());
        startActivity(intent);
    }
}
