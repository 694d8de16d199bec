/*
 * Shows a pull-to-refresh grid of animated GIFs for one category key, or the recent GIFs when no
 * key is set and a recent manager exists, and shares a tapped GIF into the app being typed in.
 * loadGifs asks a GIF API for 18 × page results starting at offset 0 and posts the response to
 * ResponseHandler. ResponseHandler rebuilds gifUrls as "id gifUrl mp4Url" lines and copies the
 * current page's slice into visibleUrls, the list the adapter shows. Pulling one way moves page
 * forward and the other way moves it back, and both re-run loadGifs. A tap sends a GIF file, an
 * MP4 file or a text link depending on the target package, downloading through Glide when no
 * cached file is mapped, and records the line with the recent manager.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshBase;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshGridView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.billing.BillingUtils;
import com.miriria.promotion.utils.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.extras.GifShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * loadGifs reads gifKey and recentManager each time it runs, so the view's mode depends on their
 * values at that moment and not at inflation.
 */
public class GifPageView extends LinearLayout {

	private GridView gridView;
	private PullToRefreshGridView refreshGridView;
	private SimpleDraweeView loadingView;
	private GifView.RecentGifManager recentManager = null;
	private GifAdapter adapter;
	private AsyncHttpClient httpClient;
	/**
	 * Every usable entry from the latest response, in server order; it is rebuilt whole because
	 * each request asks from offset 0.
	 */
	private List<String> gifUrls = new ArrayList<>();
	/**
	 * The adapter is built on this same list object, so clearing and refilling it and then
	 * notifying the adapter updates the grid.
	 */
	private List<String> visibleUrls = new ArrayList<>();
	/**
	 * Created with the view, so it is bound to the looper of the thread that builds the view; the
	 * HTTP callbacks reach the grid only through its messages.
	 */
	private ResponseHandler handler = new ResponseHandler();
	private KeyboardActionListener keyboardListener = KeyboardActionListener.EMPTY_LISTENER;
	private String gifKey;
	private PullRefreshListener refreshListener = new PullRefreshListener();
	private ArrayList<String> messagingPackages = new ArrayList<>();
	private ArrayList<String> otherPackages = new ArrayList<>();
	/**
	 * Fresco resource URIs for the loading animation and for the image shown in the locked
	 * trending cell.
	 */
	Uri loadingUri = Uri.parse("res:///2130837860");
	Uri lockedUri = Uri.parse("res:///2130837861");
	private Context context;
	/**
	 * Also used as an index: position `columns` is the first cell of the second row, which getView
	 * treats specially.
	 */
	private int columns = 2;
	/**
	 * One-based page number; each page holds 18 entries.
	 */
	private int page = 1;
	/**
	 * Set when a response returns fewer entries than requested; it then blocks forward pulls.
	 */
	private boolean reachedEnd = false;

	public GifPageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
	}

	public GifPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		page = 1;
		// Chosen once at construction from the orientation: 4 columns in landscape, otherwise 2.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			columns = 4;
		} else{
			columns = 2;
		}
	}

	@Override
	protected void onFinishInflate() {
		loadingView = (SimpleDraweeView) findViewById(R.id.gif_loading);
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(loadingUri)
				.setAutoPlayAnimations(true)
				.build();
		loadingView.setController(controller);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_gif);
		refreshGridView.setOnRefreshListener(refreshListener);
		// The plain GridView inside the pull-to-refresh wrapper holds the adapter; the wrapper
		// only supplies the pull gestures.
		gridView = refreshGridView.getRefreshableView();
		adapter = new GifAdapter(visibleUrls);
		gridView.setAdapter(adapter);
		// Packages that receive the GIF file itself when a GIF is tapped.
		messagingPackages.add("com.google.android.apps.messaging");
		messagingPackages.add("com.facebook.orca");
		messagingPackages.add("com.google.android.apps.plus");
		messagingPackages.add("com.twitter.android");
		messagingPackages.add("com.tencent.mm");
		messagingPackages.add("com.android.mms");
		messagingPackages.add("kik.android");
		messagingPackages.add("com.google.android.talk");
		messagingPackages.add("com.snapchat.android");
		messagingPackages.add("com.kk.mms");
		// Packages that receive the MP4 rendition instead of the GIF.
		otherPackages.add("com.whatsapp");
		otherPackages.add("com.skype.raider");
		otherPackages.add("com.facebook.katana");
		otherPackages.add("com.instagram.android");
		otherPackages.add("jp.naver.line.android");
		// The first load runs as a queued message, after the current UI work finishes, so
		// setGifKey and setRecentManager called right after inflation are already applied when it
		// runs.
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				loadGifs();
			}
		}, 500);
	}

	/**
	 * Number of results requested for the current page, counted from the first result: page 3 asks
	 * for 54.
	 */
	public int getTargetSize(){
		return 18 * page;
	}

	public void setKeyboardActionListener(KeyboardActionListener listener) {
		keyboardListener = listener;
	}

	public void setRecentManager(GifView.RecentGifManager manager){
		recentManager = manager;
	}

	public void setGifKey(String key){
		this.gifKey = key;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	final class GifAdapter extends BaseAdapter{

		List<String> items;

		public GifAdapter(List<String> arrayList) {
			this.items = arrayList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Entries come from gifUrls slices or from the recent list, and each must hold three
		 * space-separated fields or the index into parts throws.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			final ViewHolder viewHolder;
			if(view == null){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.gif_icon,null,false);
				viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.gif);
				viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
				view.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) view.getTag();
			}

			// Each entry is "id gifUrl mp4Url"
			final String gifLine = items.get(position);
			String[] parts = gifLine.split(" ");
			final String gifId = parts[0];
			final String gifUrl = parts[1];
			final String mp4Url = parts[2];
			// Outside that user group, the cell at index `columns` on the trending page
			// (categories[1]) shows the locked image instead of its GIF; with 2 columns that is
			// position 2.
			if(!PromotionUtils.isChineseUser(context)) {
				if (position == columns) {
					if(GifView.categories[1].equalsIgnoreCase(gifKey) ) {
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
								.setUri(lockedUri)
								.setAutoPlayAnimations(true)
								.build();
						viewHolder.image.setController(controller);
					} else{
						Uri uri = Uri.parse(gifUrl);
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
								.setUri(uri)
								.setAutoPlayAnimations(true)
								.build();
						viewHolder.image.setController(controller);
					}
				} else {
					Uri uri = Uri.parse(gifUrl);
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
							.setUri(uri)
							.setAutoPlayAnimations(true)
							.build();
					viewHolder.image.setController(controller);
				}
			} else {
				Uri uri = Uri.parse(gifUrl);
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setUri(uri)
						.setAutoPlayAnimations(true)
						.build();
				viewHolder.image.setController(controller);
			}

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener must be the LatinIME service for this cast to work; an empty
					// package name makes the tap do nothing.
					String packageName = ((LatinIME) keyboardListener).getCurrentPackage();
					if(!TextUtils.isEmpty(packageName)) {
						// The locked cell types a share text only while BillingUtils reports it
						// locked; otherwise it shares like any other cell.
						if (!PromotionUtils.isChineseUser(context) && GifView.categories[1].equalsIgnoreCase(gifKey)
								&& position == columns && BillingUtils.isLocked(context)) {
							keyboardListener.onTextInput(context.getString(R.string.gif_view_share_logo_text));
							EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "Gif_Share_keyboard_clicked");
						} else {
							// A mapped file is reused only if it still exists; otherwise Glide
							// downloads it, the spinner shows, and the target shares the file when
							// the download finishes.
							if (messagingPackages.contains(packageName)) {
								String gifPath = MediaUtils.getGifMapping(gifId);
								if (!TextUtils.isEmpty(gifPath) && new File(gifPath).exists()) {
									File file = new File(gifPath);
									GifShareHelper.shareGif(context, file, packageName);
								} else {
									GifTarget<File> gifPathGifTarget = new GifTarget<>(gifId,viewHolder);
									Glide.with(context).load(gifUrl).downloadOnly(gifPathGifTarget);
									viewHolder.progressBar.setVisibility(VISIBLE);
								}
							} else if (otherPackages.contains(packageName)) {
								String mp4Path = MediaUtils.getMp4Mapping(gifId);
								if (!TextUtils.isEmpty(mp4Path) && new File(mp4Path).exists()) {
									File file = new File(mp4Path);
									GifShareHelper.shareMp4(context, file, packageName);
								} else {
									Mp4Target<File> stringMp4Target = new Mp4Target<>(gifId,viewHolder);
									Glide.with(context).load(mp4Url).downloadOnly(stringMp4Target);
									viewHolder.progressBar.setVisibility(VISIBLE);
								}
							} else {
								// Apps in neither list get the GIF link typed as plain text.
								keyboardListener.onTextInput("Gif: " + gifUrl);
							}
							// recentManager must be set before any click. On the recent page (no
							// key) the entry is queued under the manager's lock for its next save.
							if (TextUtils.isEmpty(gifKey)) {
								synchronized (recentManager.lock) {
									recentManager.pendingGifs.addLast(gifLine);
								}
							} else {
								recentManager.addRecent(gifLine, true);
							}
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * Network mode applies when a key is set or there is no recent manager; otherwise the recent
	 * list replaces the adapter's items, which detaches the adapter from visibleUrls.
	 */
	public final void loadGifs(){
		if(!TextUtils.isEmpty(gifKey) || recentManager == null){
			if(visibleUrls.isEmpty()){
				loadingView.setVisibility(VISIBLE);
			}
			// A fetch happens only while the cache cannot cover the page and the end has not been
			// seen; with 36 entries cached, going back to page 1 gives 18 >= 36 false, so the
			// cache is re-sliced without a request.
			if(getTargetSize() >= gifUrls.size() && !reachedEnd) {
			if(httpClient == null){
				httpClient = new AsyncHttpClient();
			}
			httpClient.setTimeout(7000);
			String url;
			// The trending category uses the trending endpoint; any other key, including an empty
			// one, is sent as a search term.
			if(GifView.categories[1].equalsIgnoreCase(gifKey)){
				url = GifApi.getTrendingUrl(getTargetSize(),0);
			} else{
				url = GifApi.getSearchUrl(gifKey,getTargetSize(),0);
			}

				httpClient.get(url, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						// Results reach ResponseHandler as messages: what 0 carries the body
						// decoded with the default charset, and what -1 marks a failure.
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = new String(bytes);
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						Message message = handler.obtainMessage();
						message.what = -1;
						handler.sendMessage(message);
					}
				});
			} else{
				// A what-0 message with no body makes the handler re-slice the cached gifUrls for
				// the new page.
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		} else{
			adapter.items = recentManager.getRecentGifs();
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(GONE);
		}
	}

	/**
	 * Runs on the view's looper, so it can update the adapter and views directly.
	 */
	final class ResponseHandler extends Handler{

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what){
				case 0:
					try{
						String json = (String) message.obj;
						// What the server sent, before entries are dropped below.
						int received = gifUrls.size();
						if(json != null) {
							com.google.gson.Gson gson = new com.google.gson.Gson();
							GifApi.SearchResult result = gson.fromJson(json, GifApi.SearchResult.class);
							// Counts raw server entries, so entries dropped below for a missing
							// URL still count toward the end check.
							received = result.data != null ? result.data.length : 0;
							// An empty or missing data array leaves the previous cache in place.
							if (result.data != null && result.data.length != 0) {
								if(!gifUrls.isEmpty()) {
									gifUrls.clear();
								}
								for (int i = 0; i < result.data.length; i++) {
									GifApi.GifResult gifResult = result.data[i];
									String id = gifResult.id;
									String gifUrl = gifResult.images.fixed_width_downsampled.url;
									String mp4Url = gifResult.images.fixed_width.mp4;
									if(!TextUtils.isEmpty(gifUrl) && !TextUtils.isEmpty(mp4Url)) {
										gifUrl = id+" "+gifUrl+" "+mp4Url;
										gifUrls.add(gifUrl);
									}
								}
							}
						}
						if(gifUrls.size() > 0){
							// Show the 18 entries of the current page
							int fromIndex = Math.max(0,18*(page - 1));
							// For example, page 2 with 30 cached entries shows indices 18 to 29,
							// which is 12 cells.
							int toIndex = Math.min(fromIndex + 18,gifUrls.size());
							List<String> subList = gifUrls.subList(fromIndex, toIndex);
							visibleUrls.clear();
							visibleUrls.addAll(subList);
						}
						// Fewer results than requested means the server has no more; page 2 asks
						// for 36, and a response of 30 sets the flag.
						if(getTargetSize() > received) {
							reachedEnd = true;
						}
						adapter.notifyDataSetChanged();
						loadingView.setVisibility(GONE);
						refreshGridView.onRefreshComplete();
					}catch (Exception e){
						e.printStackTrace();
						refreshGridView.onRefreshComplete();
					}
					break;
				// A failed request only stops the refresh indicator. The loading view and current
				// items stay as they are, and a pull's page step is taken back. Only pulls to the
				// next page and the first load reach the server.
				case -1:
					if(page > 1){
						page--;
					}
					refreshGridView.onRefreshComplete();
					break;
			}
		}
	}

	final class ViewHolder{
		SimpleDraweeView image;
		ProgressBar progressBar;
	}

	/**
	 * Glide download target for the MP4 rendition: it appends .mp4 to the downloaded file, stores
	 * the new path under the GIF id so later taps reuse it, and shares the file into the app
	 * currently in use.
	 */
	final class Mp4Target<T> extends SimpleTarget<T> {

		private String gifId;
		private ViewHolder holder;
		private String renamedPath;

		public Mp4Target(String gifId,ViewHolder holder) {
			this.gifId = gifId;
			this.holder = holder;
		}

		@Override
		public void onResourceReady(T resource, GlideAnimation<? super T> transition) {
			// The downloaded file's path is taken from the resource's string form.
			renamedPath = resource.toString()+".mp4";
			File file = new File(resource.toString());
			File renamedFile = new File(renamedPath);
			file.renameTo(renamedFile);
			MediaUtils.putMp4Mapping(context,gifId,renamedPath);
			holder.progressBar.setVisibility(GONE);
			String packageName = ((LatinIME) keyboardListener).getCurrentPackage();
			if(!TextUtils.isEmpty(packageName)) {
				GifShareHelper.shareMp4(context, renamedFile, packageName);
			}
		}
	}

	/**
	 * Same flow as Mp4Target with a .gif suffix and the GIF mapping; it also reports a failed
	 * download.
	 */
	final class GifTarget<T> extends SimpleTarget<T> {

		private String gifId;
		private String renamedPath;
		private ViewHolder holder;

		public GifTarget(String gifId, ViewHolder viewHolder) {
			this.gifId = gifId;
			this.holder = viewHolder;
		}

		@Override
		public void onResourceReady(T resource, GlideAnimation<? super T> transition) {
			renamedPath = resource.toString()+".gif";
			File file = new File(resource.toString());
			File renamedFile = new File(renamedPath);
			file.renameTo(renamedFile);
			MediaUtils.putGifMapping(context,gifId,renamedPath);
			holder.progressBar.setVisibility(GONE);
			String packageName = ((LatinIME) keyboardListener).getCurrentPackage();
			if(!TextUtils.isEmpty(packageName)) {
				GifShareHelper.shareGif(context, renamedFile, packageName);
			}
		}

		@Override
		public void onLoadFailed(Exception exception, Drawable errorDrawable) {
			// A failed download shows a short toast and hides the cell's spinner so the cell can
			// be tapped again.
			Toast.makeText(context,"Load Failed..",Toast.LENGTH_SHORT).show();
			holder.progressBar.setVisibility(GONE);
			super.onLoadFailed(exception, errorDrawable);
		}
	}

	/**
	 * onRefresh steps one page forward and onLoadMore steps one page back; on the recent page both
	 * only end the pull indicator.
	 */
	private final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener{

		@Override
		public void onRefresh() {
			if(!TextUtils.isEmpty(gifKey) || recentManager == null){
				// Forward pulls stop once a short response has been seen, and a toast says there
				// is nothing more.
				if(reachedEnd){
					refreshGridView.onRefreshComplete();
					Toast.makeText(context,R.string.gif_no_more_content_toast,Toast.LENGTH_LONG).show();
				} else {
					page++;
					loadGifs();
				}
			} else{
				refreshGridView.onRefreshComplete();
			}
		}

		@Override
		public void onLoadMore() {
			if(!TextUtils.isEmpty(gifKey) || recentManager == null){
				// Page 1 is the first page, so a backward pull there only ends the indicator and
				// shows the same toast.
				if(page > 1){
					page--;
					loadGifs();
				} else{
					refreshGridView.onRefreshComplete();
					Toast.makeText(context,R.string.gif_no_more_content_toast,Toast.LENGTH_LONG).show();
				}
			} else{
				refreshGridView.onRefreshComplete();
			}
		}
	}
}
