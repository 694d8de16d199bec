/*
 * Shows sticker packs as rows with an animated preview, a title and one button whose label, colors
 * and click action depend on whether the pack is marked installed. Rows are recycled through a
 * holder kept in the view's tag, and every bind rebuilds the preview controller and replaces the
 * button's listener, so neither carries over from a previous row. Installed packs offer removal
 * through the system uninstall screen; the others open their store page when the network is up.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.utils.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.List;

public final class StickerAdapter extends BaseItemAdapter<StickerInfo> {
    public StickerAdapter(final Context context, final List<StickerInfo> items) {
        super(context, items);
    }

    @Override
    public final View createItemView(final int position, View convertView, final ViewGroup parent) {
        StickerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_list, parent, false);
            holder = new StickerViewHolder();
            holder.preview = (SimpleDraweeView) convertView.findViewById(R.id.sticker_preview);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.installButton = (Button) convertView.findViewById(R.id.install_or_remove);
            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click listeners can capture it, and each listener then
        // targets the sticker bound at this moment.
        final StickerInfo sticker = items.get(position);
        holder.title.setText(sticker.getTitle());
        Uri uri = Uri.parse(sticker.getIcon_url());
        // Fresco builds a fresh controller for the icon URL with animation autoplay on, so
        // animated previews start playing once they are loaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        holder.preview.setController(controller);

        if (sticker.isInstalled) {
            holder.installButton.setText(R.string.remove);
            holder.installButton.setTextColor(Color.parseColor("#6eb57c"));
            holder.installButton.setBackgroundResource(R.drawable.btn_sticker_list_remove_bg);

            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // ACTION_DELETE with a package URI asks the system to uninstall the pack named
                    // by getPackage_name.
                    Intent removeIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", sticker.getPackage_name(), null));
                    context.startActivity(removeIntent);
                }
            });
        } else {
            holder.installButton.setText(R.string.install);
            holder.installButton.setTextColor(Color.WHITE);
            holder.installButton.setBackgroundResource(R.drawable.btn_sticker_list_bg);

            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The store URL is opened only when a network is available; an offline tap
                    // gets a short toast instead.
                    if (PromotionUtils.isNetworkAvailable(context)) {
                        AppMarketHelper.openUrl(context, sticker.getPlay_url());
                    } else {
                        Toast.makeText(context, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            });


        }
        return convertView;
    }

    /**
     * Holds the preview, title and button that are looked up once per inflated row.
     */
    static final class StickerViewHolder {
        SimpleDraweeView preview;
        TextView title;
        Button installButton;

    }
}
