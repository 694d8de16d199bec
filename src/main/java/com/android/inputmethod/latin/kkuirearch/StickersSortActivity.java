package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.adapters.StickerGifAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobeta.android.dslv.DragSortListView;
import com.miriria.promotion.entity.StickerInfo;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class StickersSortActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
        DragSortListView.DropListener {
    private final static String TAG = StickersSortActivity.class.getSimpleName();
    private Toolbar toolbar;
    private DragSortListView listView;
    private StickerGifAdapter adapter;
    private TextView doneButton;
    private List<StickerInfo> stickers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_sort);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (DragSortListView) findViewById(R.id.sort_list);
        adapter = new StickerGifAdapter(this, stickers);
        listView.setAdapter(adapter);
        listView.setDragEnabled(true);

        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        listView.setDropListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stickers_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String stickerListPrefStr = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_sticker_installed_list", "");
        if (!TextUtils.isEmpty(stickerListPrefStr)) {
            try {
                List<StickerInfo> prefStickerList = new Gson().fromJson(stickerListPrefStr, new TypeToken<List<StickerInfo>>() {}.getType());
                stickers.clear();
                stickers.addAll(prefStickerList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stickers != null && !stickers.isEmpty()) {
            stickers.clear();
        }
    }

    @Override
    public void onClick(View v) {
        if (!stickers.isEmpty()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String sortStickerListJsonStr = gson.toJson(stickers);
            sp.edit().putString("pref_sticker_installed_list", sortStickerListJsonStr).apply();
            Toast.makeText(this, R.string.stickers_sort_save_success, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("action_sticker_changed");
            sendBroadcast(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.no_stickers_installed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void drop(int from, int to) {
        if (from != to) {
            StickerInfo item = (StickerInfo) adapter.getItem(from);
            adapter.items.remove(from);
            adapter.notifyDataSetChanged();
            adapter.items.add(to, item);
            adapter.notifyDataSetChanged();
        }
    }
}
