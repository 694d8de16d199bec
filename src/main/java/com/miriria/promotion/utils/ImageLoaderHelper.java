/*
 * Sets up the app-wide Universal Image Loader singleton and wraps its three loading calls with one
 * shared set of display options. init must run before display, load or loadSync, as they all go
 * through ImageLoader.getInstance().
 */
package com.miriria.promotion.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import emoji.keyboard.emoticonkeyboard.R;

public final class ImageLoaderHelper {
	
	private static BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
	
	static {
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 96x96 icon takes
		// 18,432 bytes; there is no alpha channel.
		decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	/**
	 * The same placeholder drawable is shown while loading, for an empty URI and on failure;
	 * images are cached in memory and on disk and decoded with integer sample sizes.
	 */
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_loaded_by_default)
			.showImageForEmptyUri(R.drawable.image_loaded_by_default)
			.showImageOnFail(R.drawable.image_loaded_by_default)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.decodingOptions(decodingOptions)
			.build();
	
	public static void init(Context context) {
		// Three worker threads one step below normal priority take tasks in arrival order; 2 *
		// 1024 * 1024 is 2,097,152 bytes, and the disk cache holds up to 50 MB or 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).build();

		ImageLoader.getInstance().init(config);
	}
	
	public static void display(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView,
				displayOptions);
	}
	
	public static void load(String uri, ImageSize targetSize, SimpleImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, targetSize, displayOptions, listener);
	}
	
	public static Bitmap loadSync(String uri, ImageSize targetSize) {
		// Blocks the calling thread until the bitmap is loaded and decoded.
		return ImageLoader.getInstance().loadImageSync(uri, targetSize, displayOptions);
	}
}
