/*
 * Shows a grid of promoted apps, each with an icon and an unescaped title, and opens an app's URL
 * when its cell is tapped. onCreate builds an empty list and the adapter, and onViewCreated swaps
 * in the list passed under the argument "data" and refreshes the grid. The adapter reads the apps
 * field on every call, so it follows that swap. Icons come through ImageLoaderHelper with a
 * listener per row, and image loading is paused while the grid is flung.
 */
package com.miriria.promotion.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.promotion.utils.ImageLoaderHelper;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.PromotionAppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class PromotionFragment extends Fragment {
	private static final String TAG = PromotionFragment.class.getSimpleName();
	/**
	 * Replaced in onViewCreated, not filled in place; the adapter and the click listener always
	 * read the current field.
	 */
	private ArrayList<PromotionAppInfo> apps;
	private AppListAdapter adapter;
	private GridView gridView;
	private LayoutInflater inflater;
	private Activity activity;

	/**
	 * Defaults of 96 are replaced in onCreate by the dimension resources, converted to pixels and
	 * truncated to int, e.g. 96.75 becomes 96.
	 */
	public int itemWidth = 96;
	public int itemHeight = 96;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apps = new ArrayList<PromotionAppInfo>();
		activity = getActivity();
		// Kept for the adapter, which inflates its rows with it in getView.
		inflater = activity.getLayoutInflater();
		adapter = new AppListAdapter();
		
		itemWidth = (int) getResources().getDimension(R.dimen.promotion_item_width);
		itemHeight = (int) getResources().getDimension(R.dimen.promotion_item_height);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.promotion_content_fragment, null);

		gridView = (GridView) v.findViewById(R.id.promotion_gridview);
		gridView.setAdapter(adapter);
		// The position indexes straight into apps, so the list the grid shows and apps must be the
		// same object; the app's URL is handed to an ACTION_VIEW intent.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				PromotionAppInfo app = PromotionFragment.this.apps.get(position);
				PromotionUtils.openUrl(activity, app.url);
			}
		});
		
		// With pauseOnScroll false and pauseOnFling true, icon loading keeps going during a slow
		// drag and stops only while the grid flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
		gridView.setOnScrollListener(listener);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This relies on the adapter already existing, which onCreate ensures;
		// notifyDataSetChanged makes the grid query getCount again against the new list.
		apps = (ArrayList<PromotionAppInfo>) getArguments().getSerializable("data");
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Caches the two child lookups of a row; it is stored as the row view's tag so that recycled
	 * rows skip findViewById.
	 */
	final class ViewHolder {
		ImageView icon;
		TextView title;
	}

	final class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A null convertView means no row is being recycled, so a new one is inflated and its
			// holder built; otherwise the holder comes back from the row's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.promotion_app_list_item,
						null);
				
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.promotion_app_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.promotion_app_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PromotionAppInfo info = apps.get(position);
			Log.d(TAG, "iconUrl:" + info.getIconUrl());
			// The decode target is a fixed 96x96 and does not follow itemWidth or itemHeight. The
			// callbacks write to the holder captured for this bind; a bitmap is applied only while
			// the icon's tag still holds this URL, as a recycled view is rebound to another entry.
			holder.icon.setTag(info.getIconUrl());
			ImageLoaderHelper.load(info.getIconUrl(), new ImageSize(96, 96),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri != null && imageUri.equals(holder.icon.getTag())) {
								holder.icon.setImageBitmap(loadedImage);
							}
						}
						
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							super.onLoadingStarted(imageUri, view);
							holder.icon.setImageResource(R.drawable.image_loaded_by_default);
						}
						
						@Override
						public void onLoadingFailed(String imageUri,
								View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							holder.icon.setImageResource(R.drawable.image_loaded_by_default);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							super.onLoadingCancelled(imageUri, view);
							holder.icon.setImageResource(R.drawable.image_loaded_by_default);
						}
					});

			// Titles may carry HTML entities, e.g. "Tom &amp; Jerry" is shown as "Tom & Jerry".
			holder.title.setText(StringEscapeUtils.unescapeHtml4(info.title));
			return convertView;
		}
		
		
	}
}
