/*
 * Shows one row per sticker pack with its title and a preview of the first sticker file found in
 * the pack's sticker asset folder. Files ending in .gif are decoded with GifDrawable from the
 * other package's assets, which are read through a package context created for it. Any other file
 * is handed to Glide through an AssetModel that names the package, folder and file. Rows are
 * recycled through a holder stored in the view's tag.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.android.inputmethod.latin.kkuirearch.utils.glide.AssetModel;
import com.android.inputmethod.latin.utils.StickerFileLoader;
import com.miriria.promotion.entity.StickerInfo;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class StickerGifAdapter extends BaseItemAdapter<StickerInfo> {


    public StickerGifAdapter(final Context context, final List<StickerInfo> items) {
        super(context, items);
    }

    @Override
    public final View createItemView(final int position, final View convertView, final ViewGroup parent) {
        StickerGifViewHolder holder;

        // Copied into a local so that the final convertView parameter can be replaced by a newly
        // inflated row.
        View currentView = convertView;

        if (currentView == null) {
            currentView = inflater.inflate(R.layout.item_stickers_sort, parent, false);
            holder = new StickerGifViewHolder();
            holder.image = (GifImageView) currentView.findViewById(R.id.sticker_img);
            holder.title = (TextView) currentView.findViewById(R.id.sticker_title);
            currentView.setTag(holder);
        } else {
            holder = (StickerGifViewHolder) currentView.getTag();
        }

        final StickerInfo curItem = items.get(position);


        holder.title.setText(curItem.getTitle());
        String[] stickers;
        // Lists the files under stickerDir inside the pack; a null or empty result leaves the
        // image view as it is.
        stickers = StickerFileLoader.listStickerFiles(context, curItem.getPackage_name(), stickerDir);
        if (stickers != null && stickers.length != 0) {
            // Only the first listed file is used as the preview.
            final String fileName = stickers[0];
            if (fileName.endsWith(".gif")) {
                try {
                    // createPackageContext gives access to the installed pack's resources, so its
                    // AssetManager can open the GIF at the path "sticker" plus the separator plus
                    // the file name.
                    Context stickerContext = context.createPackageContext(curItem.getPackage_name(), Context.CONTEXT_IGNORE_SECURITY);
                    final GifDrawable gifFromAssets = new GifDrawable(stickerContext.getAssets(), stickerDir + File.separator + fileName);
                    holder.image.setImageDrawable(gifFromAssets);
                } catch (PackageManager.NameNotFoundException e) {
                    // On failure the error is only logged and the recycled row's image is cleared.
                    e.printStackTrace();
                    holder.image.setImageDrawable(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    holder.image.setImageDrawable(null);
                }
            } else {
                // DiskCacheStrategy.SOURCE keeps the original asset data in the disk cache rather
                // than resized results.
                Glide.with(context)
                        .load(new AssetModel(curItem.getPackage_name(), stickerDir, fileName))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image);
            }
        }

        return currentView;
    }

    /**
     * The sticker directory name in the sticker apk.
     */
    private String stickerDir = "sticker";




    static final class StickerGifViewHolder {
        TextView title;
        GifImageView image;
    }
}
