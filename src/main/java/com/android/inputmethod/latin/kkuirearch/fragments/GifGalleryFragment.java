/*
 * Hosts a GIF search box above a child GifSearchFragment that shows the results. A query entered
 * through the button or the IME Go action is passed to the child's editChanged. Back clears an
 * active search and returns to the category tabs. After the activity is created, a handler message
 * processes the launching intent. If the intent has a "body" extra, it is parsed as JSON and
 * reported as a push-message click. If it has a "gif_keyword" extra, that keyword is typed into
 * the box and searched. The activity captured in onAttach supplies services, the window and that
 * intent.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.searchbox.ui.QueryTextView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GifGalleryFragment extends BaseFragment {
    private static final String TAG = "GifGalleryFragment";

    public static GifGalleryFragment newInstance() {
        return new GifGalleryFragment();
    }

    /**
     * Set in onAttach and used later for the input method service, the window, the application and
     * the launching intent.
     */
    private Activity mActivity;
    private FrameLayout mSearchButton;
    private QueryTextView mEdit;
    private String mEditContent;

    private GifSearchFragment mGifSearchFragment;

    private static final int HANDLE_UMENG_PUSH = 0;
    /**
     * The handler keeps only a weak reference, so a pending message does not hold the fragment in
     * memory; onDestroy also drops any pending messages.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View contentFragmentView = inflater.inflate(R.layout.gif_search_layout, container, false);

        if (rootView != null) {
            // Put the search layout in front of the base fragment's own children.
            rootView.addView(contentFragmentView, 0);
        }
        hideFABtn();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        // The intent is handled once, after the current callback returns.
        mHandler.sendEmptyMessage(HANDLE_UMENG_PUSH);
    }


    /**
     * This must run before the handler message is handled, because handleUmengPush uses mEdit and
     * mSearchButton. onViewCreated runs before onActivityCreated posts that message.
     */
    private void initView(View view){
        mEdit = (QueryTextView) view.findViewById(R.id.gif_search_src_text);
        mSearchButton = (FrameLayout) view.findViewById(R.id.gif_search_go_btn);

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditContent = mEdit.getText().toString();
                // An empty box does nothing; only non-empty text reaches goSearch.
                if(!TextUtils.isEmpty(mEditContent)) {
                    goSearch();
                }
            }
        });
        mEdit.setOnEditorActionListener(new QueryTextEditorActionListener());

        // A new child is created each time the view is built, and replace swaps out any earlier
        // one in gif_contents.
        mGifSearchFragment = new GifSearchFragment();

        getChildFragmentManager().beginTransaction().replace(R.id.gif_contents, mGifSearchFragment).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops the search item from the inherited menu, if one is present; Menu.removeItem does
        // nothing for an absent id.
        menu.removeItem(R.id.menu_search);
        inflater.inflate(R.menu.menu_gif_gallery, menu);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tool_bar_gif_gallery_fragment_custom_view, null);
        // The custom toolbar view is attached as the action view of the action_invisible item.
        menu.findItem(R.id.action_invisible).setActionView(view);
    }


    @Override
    public void onDestroy() {
        // Removes the pending push message so handleUmengPush cannot run after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goSearch(){
        EventTracker.logEvent(mActivity.getApplication(), "Gif_Gallery_do_search");

        hideInputMethod();
        // The plain query, as the category keys are: GifApi encodes it in the request.
        mGifSearchFragment.editChanged(mEditContent);
    }

    @Override
    public boolean onBackPressed() {
        // While the child shows a single search page (tabs hidden), back clears the query and is
        // consumed. Otherwise it returns false so the caller handles back.
        boolean consumed = false;
        if (!mGifSearchFragment.isCloseGifSearchActivity()) {
            mGifSearchFragment.editChanged("");
            consumed = true;
        }
        return consumed;
    }

    private void handleUmengPush(Intent intent) {
        // "body" holds a JSON push payload. A parse failure is printed and skipped, and the
        // keyword below is still processed.
        String body = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(body)) {
            try {
                UMessage msg = new UMessage(new JSONObject(body));
                UTrack.getInstance(mActivity).trackMsgClick(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String keyword = intent.getStringExtra("gif_keyword");
        if (!TextUtils.isEmpty(keyword)) {
            mEdit.setText(keyword);
            // The click goes through the same listener as a manual tap, so it reads the text just
            // set and runs goSearch.
            mSearchButton.performClick();
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<GifGalleryFragment> mFragment;

        public MyHandler(GifGalleryFragment fragment) {
            mFragment = new WeakReference<GifGalleryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already have been collected, in which case the message is ignored.
            final GifGalleryFragment f = mFragment.get();
            if (f == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_UMENG_PUSH:
                    // This runs every time onActivityCreated posts the message, so the same intent
                    // can trigger its keyword search again when the fragment's activity is created
                    // again.
                    f.handleUmengPush(f.mActivity.getIntent());
                    break;
            }
        }
    }

    private class QueryTextEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Go action is handled. An empty query returns true, consuming the action
            // without a search. A search, like any other action, returns false.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                mEditContent = mEdit.getText().toString();
                if (TextUtils.isEmpty(mEditContent)) {
                    return true;
                }
                goSearch();
            }
            return false;
        }
    }

    public void hideInputMethod(){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from reopening when the window regains
        // focus; hideSoftInputFromWindow closes it now, using the edit box's token.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

    }
}
