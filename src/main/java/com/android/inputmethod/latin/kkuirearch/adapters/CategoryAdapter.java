/*
 * Binds a list of category entries into rows that show a description and an icon, reusing each
 * inflated row through a view holder kept in the row's tag. The description text and style are set
 * directly, while the icon is fetched asynchronously through ImageLoaderHelper with a listener
 * whose callbacks write into the same holder. A recycled row can be rebound before an earlier load
 * finishes, so the completion callback compares the loaded URL with the one stored as the image's
 * tag before showing a bitmap.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.promotion.entity.CategoryInfo;
import com.miriria.promotion.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.List;

public final class CategoryAdapter extends BaseItemAdapter<CategoryInfo> {


    /**
     * Caches the two child views of an inflated row so that rebinding skips the view lookups.
     */
    static final class CategoryViewHolder {
        /**
         * The description of the category.
         */
        TextView description;
        /**
         * The image of the category.
         */
        ImageView image;
    }

    public CategoryAdapter(final Context context, final List<CategoryInfo> items) {
        super(context, items);
    }

    @Override
    public final View createItemView(final int position, View convertView, final ViewGroup parent) {
        CategoryViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached; otherwise the holder saved on the earlier row is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_item, parent, false);
            holder = new CategoryViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.category_des);
            holder.image = (ImageView) convertView.findViewById(R.id.category_image);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        holder.description.setText(items.get(position).getDes());
        // Only the first row gets category_item_text_style, and every other row is reset to the
        // normal style, which also undoes the first style when a recycled row moves to another
        // position.
        if (position == 0) {
            holder.description.setTextAppearance(context, R.style.category_item_text_style);
        } else {
            holder.description.setTextAppearance(context, R.style.category_item_text_normal_style);
        }

        // Requested decode size passed to the loader, 200 wide by 144 high.
        ImageSize imageSize = new ImageSize(200, 144);

        /*
            The icon URL is kept as the image's tag so that a finished load
            for a recycled view does not overwrite the current image.
         */
        final CategoryViewHolder finalHolder = holder;
        holder.image.setTag(items.get(position).getIcon());

        ImageLoaderHelper.load(items.get(position).getIcon(), imageSize, new SimpleImageLoadingListener() {

            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The default drawable fills the image while the download runs, so a reused row
                // does not keep showing an older icon.
                finalHolder.image.setImageResource(R.drawable.image_loaded_by_default);
            }

            @Override
            public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // Failed and cancelled loads leave the default image in place, unless the view
                // has been rebound to another row since.
                if (imageUri.equals(finalHolder.image.getTag())) {
                    finalHolder.image.setImageResource(R.drawable.image_loaded_by_default);
                }
            }

            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // For example, if this row was rebound from icon A to icon B while A was loading,
                // the tag now holds B's URL, so A's bitmap is dropped here.
                if (imageUri.equals(finalHolder.image.getTag())) {
                    finalHolder.image.setImageBitmap(loadedImage);
                }
            }

            @Override
            public final void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                finalHolder.image.setImageResource(R.drawable.image_loaded_by_default);
            }
        });



        return convertView;
    }

}
