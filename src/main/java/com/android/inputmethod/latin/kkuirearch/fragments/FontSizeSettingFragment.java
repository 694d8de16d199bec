/*
 * Lets the user pick one of three keyboard font scales (75, 100 or 125) from a grid, and shows a
 * matching preview image. The choice is stored as an int in the default SharedPreferences. A tap
 * writes the tapped cell's scale and asks the adapter to redraw. While redrawing, each cell reads
 * the stored value again and draws its "on" image if it matches. The matching cell also swaps the
 * preview image. If the stored value is none of the three scales, no cell is highlighted and the
 * preview keeps its last image.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class FontSizeSettingFragment extends BaseFragment {
    public static final int SMALL_SCALE = 75;
    public static final int DEFAULT_SCALE = 100;
    public static final int LARGE_SCALE = 125;
    /**
     * Fallback used when nothing is stored yet; it equals DEFAULT_SCALE, so the middle cell starts
     * highlighted.
     */
    public static final int DEFAULT_FONT_SIZE_SCALE = 100;
    public static final String PREF_KEY_FONT_SIZE_PORTRAIT = "pref_key_font_size_portrait";

    private GridView mFontSizeGridView;
    private ImageView mPreviewImage;

    /**
     * The five arrays below run in parallel: index i of each describes grid cell i. They must keep
     * the same length and order, because getCount takes its size from the name array alone.
     */
    private int[] mFontScales  = new int[]{
            SMALL_SCALE, DEFAULT_SCALE, LARGE_SCALE
    };
    private int[] mFontSizeNameResId  = new int[]{
            R.string.font_size_samll, R.string.font_size_default, R.string.font_size_large
    };
    private int[] mFontSizeImageResId  = new int[]{
            R.drawable.font_size_small_selector, R.drawable.font_size_default_selector, R.drawable.font_size_large_selector
    };
    private int[] mFontSizeImageOnResId  = new int[]{
            R.drawable.font_size_small_on, R.drawable.font_size_default_on, R.drawable.font_size_large_on
    };
    private int[] mFontSizePreviewResId  = new int[]{
            R.drawable.font_size_preview_small, R.drawable.font_size_preview_default, R.drawable.font_size_preview_large
    };
    private FontSizeGridViewAdapter mGridViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_font_size_setting, container, false);
        mPreviewImage = (ImageView)contentView.findViewById(R.id.preview);
        mFontSizeGridView = (GridView) contentView.findViewById(R.id.font_size_gridview);
        mGridViewAdapter = new FontSizeGridViewAdapter();
        mFontSizeGridView.setAdapter(mGridViewAdapter);
        mFontSizeGridView.setOnItemClickListener(new FontSizeItemClickListener());
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.font_size_tab));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.font_size_tab));
    }

    final class FontSizeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // Despite its name, pos holds the stored scale value (for example 125), not a grid
            // index, and it is compared against the tapped cell's scale.
            int pos = pref.getInt(PREF_KEY_FONT_SIZE_PORTRAIT, DEFAULT_FONT_SIZE_SCALE);
            // Tapping the cell that is already selected writes nothing and does not redraw.
            if (pos != mFontScales[position]) {
                // The write comes before notifyDataSetChanged so that the cells redrawn by getView
                // read the new value.
                pref.edit().putInt(PREF_KEY_FONT_SIZE_PORTRAIT, mFontScales[position]).commit();
                mGridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    final class FontSizeGridViewAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return mFontSizeNameResId.length;
        }

        @Override
        public final Object getItem(int position) {
            // Items carry no data of their own; the position indexes the parallel arrays directly.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // The stored scale is read for every cell drawn, so a redraw always reflects the
            // latest choice.
            int pos = pref.getInt(PREF_KEY_FONT_SIZE_PORTRAIT, DEFAULT_FONT_SIZE_SCALE);
            View contentView = convertView;
            if (contentView == null) {
                // Recycled views keep their old image, which is why both branches below set one
                // explicitly.
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_font_size_setting, null);
            }
            ImageView fontSizeImg = (ImageView) contentView.findViewById(R.id.font_size_img);
            if (pos == mFontScales[position]) {
                fontSizeImg.setImageResource(mFontSizeImageOnResId[position]);
                // The preview changes as a side effect of drawing the selected cell. For example,
                // with 75 stored, cell 0 draws font_size_small_on and the preview shows
                // font_size_preview_small.
                mPreviewImage.setImageResource(mFontSizePreviewResId[position]);
            } else {
                fontSizeImg.setImageResource(mFontSizeImageResId[position]);
            }
            TextView fontSizeName = (TextView) contentView.findViewById(R.id.font_size_name);
            fontSizeName.setText(mFontSizeNameResId[position]);
            return contentView;
        }
    }
}
