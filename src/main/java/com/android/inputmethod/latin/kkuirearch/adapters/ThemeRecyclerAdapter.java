/*
 * Feeds a RecyclerView with emoji art themes, one card each, showing a title and a preview and
 * choosing behavior by whether the theme's package is installed on the device. Installed themes
 * show a preview drawable taken from the theme package itself, hide the download indicator, open a
 * guide dialog on tap and offer uninstalling on long press. Other themes load the remote icon over
 * a default placeholder, show the indicator and open the store page on tap. The themes list is a
 * public field that callers fill after construction; until then the adapter reports no items.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.fragments.ArtSettingsFragment;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.utils.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

import java.util.ArrayList;

public final class ThemeRecyclerAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Read on every bind and count; when it is replaced or changed, the RecyclerView has to be
     * notified before its rows refresh.
     */
    public ArrayList<ArtSettingsFragment.OnlineThemeInfo> themes;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Every row uses the same emoji_art_item layout, and the view type is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_art_item, viewGroup, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) viewHolder;
        final ArtSettingsFragment.OnlineThemeInfo theme = themes.get(position);
        View view = themeViewHolder.itemView;
        // Only the text before the first dash is shown, so a title of "Cats-Pack" is displayed as
        // "Cats".
        String title = theme.title.split("-")[0];
        // Installation is checked on every bind, so once a row is rebound it reflects any install
        // or uninstall made since its last bind.
        if(PromotionUtils.isPackageInstalled(this.context, theme.package_name)){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new MaterialDialog.MaterialDialogBuilder(context))
                            .title(R.string.local_art_guide_title)
                            .positiveText(R.string.dialog_ok)
                            .showButtons()
                            .customView(R.layout.local_art_view_guide)
                            .callback(new MaterialDialog.SingleButtonCallback() {
                                // The OK button needs no extra action here.
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                }
                            })
                            .build()
                            .show();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MaterialDialog.MaterialDialogBuilder deleteBuilder = new MaterialDialog.MaterialDialogBuilder(context)
                            .title(R.string.delete_emoji_art_title)
                            .content(R.string.delete_emoji_art_message)
                            .positiveText(R.string.confirm_to_delete)
                            .negativeText(R.string.cancel_from_delete)
                            .showButtons()
                            .accentColorRes(R.color.accent_color)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Confirming hands the package to the system uninstall screen;
                                    // the list itself is not updated here.
                                    Intent deleteIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", theme.package_name, null));
                                    context.startActivity(deleteIntent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }
                            });
                    deleteBuilder.build().show();
                    // Returning true consumes the long press, so a plain click is not also fired.
                    return true;
                }
            });
            themeViewHolder.name.setText(title);
            GenericDraweeHierarchy hierarchy = themeViewHolder.preview.getHierarchy();
            // The placeholder is looked up by the name preview_img inside the theme package,
            // through ThemeUtils.
            hierarchy.setPlaceholderImage(ThemeUtils.getThemeDrawable(context, theme.package_name, "preview_img"));
            themeViewHolder.preview.setHierarchy(hierarchy);
            themeViewHolder.preview.setImageURI("");
            themeViewHolder.downloadIndicator.setVisibility(View.GONE);
        }else{
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppMarketHelper.openUrl(context, "market://details?id="+theme.package_name);
                }
            });
            // Both branches set the placeholder, the name and the indicator, because the holder
            // may last have shown a theme in the other state.
            GenericDraweeHierarchy hierarchy = themeViewHolder.preview.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.image_loaded_by_default);
            themeViewHolder.preview.setHierarchy(hierarchy);
            themeViewHolder.name.setText(title);
            themeViewHolder.preview.setImageURI(Uri.parse(theme.icon));
            themeViewHolder.downloadIndicator.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public final int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    public ThemeRecyclerAdapter(Context c) {
        this.context = c;
    }

    /**
     * Holds the preview, name and download indicator, which are found once when the row is
     * created.
     */
    public static final class ThemeViewHolder extends RecyclerView.ViewHolder {
        /**
         * The preview image of the theme.
         */
        public final SimpleDraweeView preview;
        /**
         * The name of the theme.
         */
        public final TextView name;
        /**
         * The downloadIndicator of the theme, if the theme has been installed, this icon will be hidden.
         */
        public final ImageView downloadIndicator;

        public ThemeViewHolder(final View itemView) {
            super(itemView);
            preview = (SimpleDraweeView) itemView.findViewById(R.id.theme_preview);
            name = (TextView) itemView.findViewById(R.id.name);
            downloadIndicator = (ImageView) itemView.findViewById(R.id.download_indicator);
        }

    }
}
