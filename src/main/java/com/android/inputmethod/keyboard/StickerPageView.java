/*
 * Shows one page of stickers in a grid and sends the tapped sticker to the app being typed into.
 * StickerView's pager creates each page and sets its listener, recent manager, tab title and
 * package before the page loads. An empty tab title marks the recent page, whose items are
 * "package:asset" strings from the shared RecentStickerManager; other pages list the "sticker"
 * asset folder of their one package. StickerPageAdapter draws each item from the owning package's
 * assets. A tap copies the asset to a cache file on external storage, shares it and records it as
 * recent.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.StickerFileLoader;
import com.android.inputmethod.latin.kkuirearch.utils.glide.AssetModel;
import com.miriria.promotion.utils.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.extras.GifShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StickerPageView extends LinearLayout {

    /**
     * Shared cache folder on external storage; each send overwrites cache.gif or cache.png here,
     * so only the latest sticker of each kind is kept.
     */
    private static final String STICKER_DIR = Environment.getExternalStorageDirectory().toString()
            + File.separator + "EmojiKeyboard/sticker";
    private static final String TAG = StickerPageView.class.getSimpleName();
    /**
     * Item list for non-recent pages; the adapter is built on this same list, so assets appended
     * by loadStickers appear after notifyDataSetChanged.
     */
    private List<String> stickers = new ArrayList<>();

    private GridView stickerGrid;

    private StickerPageAdapter adapter;

    private KeyboardActionListener keyboardActionListener;

    private StickerView.RecentStickerManager recentManager;

    /**
     * Empty or null for the recent page, which changes how items are parsed and how taps update
     * the recent list.
     */
    private String stickerTab;
    /**
     * Package whose assets back a non-recent page; unused on the recent page, where each item
     * carries its own package.
     */
    private String stickerPkg;

    public StickerPageView(Context context) {
        this(context, null);
    }

    public StickerPageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public StickerPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stickerGrid = ((GridView) findViewById(R.id.gv_sticker));
        adapter = new StickerPageAdapter(stickers);
        stickerGrid.setAdapter(adapter);
        // Loading is posted to the current thread's looper instead of run inline, so it happens
        // after inflation returns and the pager has called the setters this page needs.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                loadStickers();
            }
        }, 500);
    }

    final class StickerPageAdapter extends BaseAdapter {
        List<String> items;

        public StickerPageAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Null and empty lists both give zero rows.
            return items == null || items.isEmpty() ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new one is inflated with its image view cached in a
            // ViewHolder tag, otherwise the existing tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_icon,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (GifImageView) convertView.findViewById(R.id.sticker_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String packageName;
            final String assetName;
            // The recent page has no tab title; its items are stored as "package:asset"
            if (TextUtils.isEmpty(stickerTab)) {
                // For "p.q:a.png" this gives package "p.q" and asset "a.png".
                String[] split = items.get(position).split(":");
                packageName = split[0];
                assetName = split[1];
            } else {
                packageName = stickerPkg;
                assetName = items.get(position);
            }
            // GIFs are decoded from the sticker package's own assets through a package context,
            // reading "sticker/<asset>"; a missing package or unreadable file only prints the
            // error and sets no drawable. Other formats go to Glide with an AssetModel for the
            // same folder, which caches the resized result on disk.
            if (assetName.endsWith(".gif")) {
                try {
                    final AssetManager assetManager = getContext().createPackageContext(packageName,
                            Context.CONTEXT_IGNORE_SECURITY).getAssets();
                    GifDrawable gad = new GifDrawable(assetManager,
                            "sticker" + File.separator + assetName);
                    holder.image.setImageDrawable(gad);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Glide.with(getContext())
                        .load(new AssetModel(packageName, "sticker", assetName))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.image);
            }

            // Effectively final copy so the click listener can use the package chosen above.
            final String pkg = packageName;
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be the LatinIME service; an empty current package means
                    // there is no target app, and then nothing is sent or recorded.
                    String currentPackage =
                            ((LatinIME) keyboardActionListener).getCurrentPackage();
                    if (!TextUtils.isEmpty(currentPackage)) {
                        // Sending needs mounted external storage and readable asset bytes; without
                        // them the sticker is still recorded as recent below.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            byte[] data = StickerFileLoader.readAsset(getContext(), pkg, "sticker",
                                    assetName);
                            if (data != null) {
                                String cacheName;
                                if (assetName.endsWith(".gif")) {
                                    cacheName = "cache.gif";
                                } else {
                                    cacheName = "cache.png";
                                }
                                // mkdirs creates the folder on first use and does nothing when it
                                // already exists.
                                File dir = new File(STICKER_DIR);
                                dir.mkdirs();
                                File cacheFile = new File(dir, cacheName);
                                FileOutputStream cos;

                                try {
                                    cos = new FileOutputStream(cacheFile);
                                    cos.write(data);
                                    cos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A partly written or earlier sticker is not sent.
                                    cacheFile.delete();
                                }
                                // The file is looked up again by the same name, so a delete after
                                // a failed write leads to the not-found toast instead of a share.
                                File file;
                                if (assetName.endsWith(".gif")) {
                                    file = new File(STICKER_DIR, "cache.gif");
                                } else {
                                    file = new File(STICKER_DIR, "cache.png");
                                }

                                if (file.exists()) {
                                    // Shares the cache file with the app named by currentPackage,
                                    // then logs the send as "<package>_<asset>".
                                    GifShareHelper.share(getContext(),
                                            file, currentPackage);

                                    EventTracker.trackStickerSent(((LatinIME) keyboardActionListener)
                                            .getApplication(), pkg + "_" + assetName);
                                } else {
                                    Toast.makeText(getContext(), R.string.file_not_found, Toast
                                            .LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Both branches store the entry as "package:asset", the format getView
                        // splits on the recent page.
                        if (TextUtils.isEmpty(stickerTab)) {
                            // On the recent page the sticker is queued and applied on the next save
                            synchronized (recentManager.lock) {
                                recentManager.pendingStickers.addLast(pkg + ":" + assetName);
                            }
                        } else {
                            // Other pages move the sticker to the front at once, e.g. tapping
                            // p:b.png with recent [p:a.png, p:b.png] gives [p:b.png, p:a.png]; a
                            // queued entry from the recent page waits until saveRecent runs on a
                            // page change or a getRecent call.
                            recentManager.addRecent(pkg + ":" + assetName, true);
                        }
                    }
                }
            });
            return convertView;
        }

        final class ViewHolder {
            GifImageView image;
        }
    }

    /**
     * Fills the adapter and needs the tab, package and recent manager set first. The recent page
     * drops entries whose package is no longer installed, from both the shown list and the stored
     * preference string, then shows that list and reloads the manager from preferences. Other
     * pages list the package's "sticker" assets only while their list is empty, so each page loads
     * them once.
     */
    public void loadStickers() {
        if (TextUtils.isEmpty(stickerTab) && recentManager != null) {
            // getRecent saves pending taps first and returns a copy, so removing from it leaves
            // the manager's deque untouched until loadRecent below.
            List<String> recent = recentManager.getRecent();
            Iterator<String> iterator = recent.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                String pkg = next.split(":")[0];
                // Drop recent stickers whose sticker package is no longer installed
                if (!PromotionUtils.isPackageInstalled(getContext(), pkg)) {
                    iterator.remove();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                            (getContext());
                    // Removes "entry," from the comma-separated stored string, e.g.
                    // "p:a.png,q:b.png" with p uninstalled becomes "q:b.png".
                    String recentSet = prefs.getString(StickerView.RecentStickerManager
                            .PREF_RECENT_STICKERS, "").replace(next + ",", "");
                    prefs.edit().putString(StickerView.RecentStickerManager.PREF_RECENT_STICKERS,
                            recentSet)
                            .apply();
                }
            }
            adapter.items = recent;
            adapter.notifyDataSetChanged();
            // Reloads the deque from the just-edited preference so the manager matches the pruned
            // list.
            recentManager.loadRecent();
        } else {
            if (stickers == null || stickers.isEmpty()) {
                if (stickers == null) {
                    stickers = new ArrayList<>();
                }
                if (stickers.isEmpty()) {
                    final String[] assets = StickerFileLoader.listAssets(getContext(), stickerPkg,
                            "sticker");
                    // A null listing leaves the page empty.
                    if (assets != null) {
                        for (String asset : assets) {
                            stickers.add(asset);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public void setRecentManager(StickerView.RecentStickerManager recentManager) {
        this.recentManager = recentManager;
    }

    public void setStickerTab(String stickerTab) {
        this.stickerTab = stickerTab;
    }

    public void setStickerPkg(String stickerPkg) {
        this.stickerPkg = stickerPkg;
    }
}
