/*
 * Lays online themes out two per row in a list. The adapter reports half as many rows as there are
 * themes, rounded up, and each row pulls a left and right theme pair from the flat list. getItem
 * builds that pair in the shared rowItems list and pads it with null when the last row has no
 * partner. createItemView binds the titles and preview images, hides the empty right slot, and
 * opens a details screen for whichever side is tapped.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miriria.promotion.entity.OnlineThemeInfo;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public final class ThemeGridAdapter extends BaseItemAdapter<OnlineThemeInfo> {
    /**
     * Refers to the same list as items, and is the list that the visibility and click checks read
     * the theme count from.
     */
    public List<OnlineThemeInfo> themes;

    public ThemeGridAdapter(final Context context, final List<OnlineThemeInfo> items) {
        super(context, items);
        themes = items;
    }

    private static final class ThemeGridHolder {
        /**
         * The name of the left theme item.
         */
        TextView leftTitle;
        /**
         * The preview image of the left theme item.
         */
        SimpleDraweeView leftPreview;
        /**
         * The name of the right theme item.
         */
        TextView rightTitle;
        /**
         * The preview image of the right theme item.
         */
        SimpleDraweeView rightPreview;

        RelativeLayout leftContent;

        RelativeLayout rightContent;


    }

    @Override
    public final int getCount() {
        // Rows round up: 5 themes give 5/2+1 = 3 rows, 4 themes give 2, one theme gives 1, and a
        // null or empty list gives 0.
        if (items != null && !items.isEmpty() && items.size() % 2 == 1)
            return items.size() / 2 + 1;
        else if (items != null && !items.isEmpty() && items.size() == 1)
            return items.size();
        else if (items != null && !items.isEmpty() && items.size() % 2 == 0)
            return items.size() / 2;
        else
            return 0;
    }

    @Override
    public final Object getItem(final int position) {
        // The same rowItems list is cleared and refilled on every call, so a returned list holds
        // its pair only until the next getItem call.
        rowItems.clear();
        rowItems.add(items.get(position * 2));
        // Row position p maps to items 2p and 2p+1; with 5 themes the last row, position 2, holds
        // item 4 and a null.
        if (items.size() % 2 == 1 && position == getCount() - 1) {
            rowItems.add(null);
        } else if (items.size() == 1) {
            rowItems.add(null);
        } else {
            rowItems.add(items.get(position * 2 + 1));
        }
        return rowItems;
    }


    @Override
    public final View createItemView(final int position, View convertView, final ViewGroup parent) {
        ThemeGridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.online_theme_grid_item_container, parent, false);
            holder = new ThemeGridHolder();
            holder.leftTitle = (TextView) convertView.findViewById(R.id.name_left_item);
            holder.leftPreview = (SimpleDraweeView) convertView.findViewById(R.id.theme_left_preview);
            holder.rightTitle = (TextView) convertView.findViewById(R.id.name_right_item);
            holder.rightPreview = (SimpleDraweeView) convertView.findViewById(R.id.theme_right_preview);
            holder.leftContent = (RelativeLayout) convertView.findViewById(R.id.left_item_theme_content);
            holder.rightContent = (RelativeLayout) convertView.findViewById(R.id.right_item_theme_content);
            convertView.setTag(holder);
        } else {
            holder = (ThemeGridHolder) convertView.getTag();
        }
        // The pair is read right away, before any other getItem call refills the shared list.
        List listItem = (ArrayList<OnlineThemeInfo>) getItem(position);

        final OnlineThemeInfo leftTheme = (OnlineThemeInfo) listItem.get(0);
        if (leftTheme != null && holder.leftTitle != null && holder.leftPreview != null) {
            holder.leftTitle.setText(leftTheme.title);
            holder.leftPreview.setImageURI(Uri.parse(leftTheme.icon));
        }

        final OnlineThemeInfo rightTheme = (OnlineThemeInfo) listItem.get(1);
        if (rightTheme != null && holder.rightTitle != null && holder.rightPreview != null) {
            holder.rightTitle.setText(rightTheme.title);
            holder.rightPreview.setImageURI(Uri.parse(rightTheme.icon));
        }


        // On the final row of an odd-sized list the right title and preview are hidden, and they
        // are made visible again on other rows because a recycled row may have hidden them
        // earlier.
        if ((themes.size() % 2) == 1 && position == getCount() - 1) {
            holder.rightTitle.setVisibility(View.INVISIBLE);
            holder.rightPreview.setVisibility(View.INVISIBLE);

        } else {
            holder.rightTitle.setVisibility(View.VISIBLE);
            holder.rightPreview.setVisibility(View.VISIBLE);
        }

        if (themes.size() == 1) {
            holder.rightTitle.setVisibility(View.INVISIBLE);
            holder.rightPreview.setVisibility(View.INVISIBLE);
        }

        // Each bind replaces both listeners so a recycled row opens the theme it now shows; the
        // details screen receives the title, url and package name as extras.
        holder.leftContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThemeDetailsActivity.class);
                intent.putExtra("title", leftTheme.title);
                intent.putExtra("url", leftTheme.url);
                intent.putExtra("package_name", leftTheme.package_name);
                context.startActivity(intent);
            }
        });

        holder.rightContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the hidden right slot of the last odd row, or of a one-theme list, does
                // nothing, since rightTheme is null there.
                if ((themes.size() % 2) == 1 && position == getCount() - 1) {

                } else if (themes.size() == 1) {

                } else {
                    Intent intent = new Intent(context, ThemeDetailsActivity.class);
                    intent.putExtra("title", rightTheme.title);
                    intent.putExtra("url", rightTheme.url);
                    intent.putExtra("package_name", rightTheme.package_name);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }


}
