/*
 * Lists fonts that ship inside other installed apps, drawing each row in its own typeface, loaded
 * from the assets of the app that owns it. The host fills the data through updateFontInfo, which
 * writes into the same list the adapter built in onCreate wraps, so a change notification is
 * enough to refresh. Tapping a row opens a preview dialog, and confirming it hands the chosen item
 * back to the calling activity as its result and finishes that activity. onResume and onPause
 * bracket the screen with analytics page start and end events.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

public class FontPickerOtherAppsFragment extends ListFragment implements FragmentBackPressed {
    private ArrayList<ThemeItem> mFontItemList = new ArrayList<>();
    private FontListAdapter mListAdapter;

    /**
     * Replaces the contents rather than appending: the list is cleared, then each inner list is
     * added in array order, so inner lists of 3 and 2 items give 5 rows. A null inner list makes
     * addAll throw.
     */
    public void updateFontInfo(ArrayList<ThemeItem>[] fontItems){
        mFontItemList.clear();
        for(ArrayList<ThemeItem> tmp:fontItems){
            mFontItemList.addAll(tmp);
        }
        // Calls made before onCreate only fill the list; the adapter built later wraps that same
        // list and shows the items without a notify.
        if(mListAdapter!=null&&getActivity()!=null){
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter keeps a reference to mFontItemList, not a copy, which is why updateFontInfo
        // can mutate it in place.
        mListAdapter = new FontListAdapter(getActivity(),mFontItemList);
        setListAdapter(mListAdapter);
    }

    private class FontListAdapter extends ArrayAdapter<ThemeItem>{
        ArrayList<ThemeItem> mFontItems;
        Context mContext;

        public FontListAdapter(Context context, ArrayList<ThemeItem> items){
            // The resource id is 0 because getView inflates its own layout, so the superclass's
            // default view creation is never used.
            super(context, 0, items);
            mFontItems = items;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mFontItems!=null?mFontItems.size():0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ThemeItem fontItem = mFontItems.get(position);
            ViewHolder holder;
            // Rows are recycled: new views get a holder stored as their tag, and reused views
            // fetch it back instead of repeating findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_list_item_layout,
                        parent, false);
                holder = new ViewHolder();
                holder.fontFileName = (TextView) convertView.findViewById(R.id.font_name);
                holder.appName = (TextView) convertView.findViewById(R.id.package_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.fontFileName.setText(fontItem.name);
            holder.appName.setText(fontItem.packageName);
            // A missing package or asset is only logged; the row still shows its name and package
            // text.
            try {
                // The font file lives in the assets of the app that ships it
                AssetManager assetManager = getActivity().createPackageContext(fontItem.packageName,
                        Context.CONTEXT_IGNORE_SECURITY).getAssets();
                Typeface font = Typeface.createFromAsset(assetManager, fontItem.fontPath);
                holder.fontFileName.setTypeface(font);
                holder.appName.setTypeface(font);
            } catch (Exception e){
                e.printStackTrace();
            }
            // The listener is set again on every bind so a recycled view opens the item now at
            // this position, captured in the final fontItem.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A bare TextView is supplied as the custom view and filled in after build
                    // with sample text in the chosen font.
                    MaterialDialog fontPreviewDialog = new MaterialDialog.MaterialDialogBuilder(getActivity())
                            .title(R.string.dialog_title_to_pick_font)
                            .applyDefaults()
                            .customView(new TextView(getActivity()))
                            .positiveText(R.string.dialog_ok)
                            .autoDismiss()
                            .negativeText(R.string.dialog_cancel)
                            .accentColorRes(R.color.accent_color)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Log.d("Test",fontItem.fontPath);
                                    Intent intent = new Intent();
                                    // The item goes to the caller under the "font_item" key, with
                                    // RESULT_OK, before the host activity closes.
                                    intent.putExtra("font_item", fontItem);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }

                            }).build();
                    // Reads back the TextView passed to customView above.
                    TextView previewLabel = (TextView) fontPreviewDialog.customView;
                    previewLabel.setText(R.string.font_preview_text);
                    previewLabel.setTextSize(20);
                    previewLabel.setTextColor(getResources().getColor(R.color.black_87_alpha));
                    try {
                        // Repeats the row's typeface load for the preview; on failure the dialog
                        // still opens, showing the default font.
                        AssetManager assetManager = getActivity().createPackageContext(fontItem.packageName,
                                Context.CONTEXT_IGNORE_SECURITY).getAssets();
                        Typeface font = Typeface.createFromAsset(assetManager, fontItem.fontPath);
                        previewLabel.setTypeface(font);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    fontPreviewDialog.show();
                }
            });

            return convertView;
        }

    }

    class ViewHolder{
        TextView fontFileName, appName;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, whatever the fragment's state.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from a string resource, and onPause ends the page with the same name
        // so each start has a matching end.
        MobclickAgent.onPageStart(getString(R.string.font_picker_title_other_apps));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.font_picker_title_other_apps));
    }
}
