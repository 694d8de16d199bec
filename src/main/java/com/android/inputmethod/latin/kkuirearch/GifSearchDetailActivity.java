/*
 * Displays a GIF named by the launching intent, animated by Fresco, above a one-page ViewPager of
 * related GIFs, and offers three share buttons. Each button first asks MediaUtils for a file
 * already cached under the intent's id and shares it at once if it exists. Otherwise it starts a
 * Glide download-only request whose target renames the file, records the mapping and then shares.
 * The targetPackage field is set by whichever button was tapped last and read when a download
 * finishes, so a callback uses the value current at completion. The buttons for the two named
 * packages are hidden when those packages are not installed.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.android.inputmethod.keyboard.GifSearchPageView;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.GifShareHelper;

import java.io.File;

public class GifSearchDetailActivity extends AppCompatActivity {

    /**
     * Comes from the intent's "gifPath" extra. Fresco displays it, and the messengerButton and
     * shareButton use it as the download source.
     */
    private String gifPath;
    private String id;

    private SimpleDraweeView gifImageView;

    /**
     * Set by the last tapped button to com.facebook.orca, com.whatsapp or null. The download
     * targets read it when they finish to choose how to share.
     */
    private String targetPackage;

    /**
     * Has exactly one page: a GifSearchPageView inflated from gif_search_page and given
     * gifRelatedKey. It reads the field when the page is built, and onCreate assigns gifRelatedKey
     * before calling setAdapter.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the inflated view itself, so identity comparison matches a
            // page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the view is added explicitly just below and then
            // returned as the page key.
            View result = inflater.inflate(R.layout.gif_search_page, container, false);
            ((GifSearchPageView) result).setGifKey(gifRelatedKey);
            container.addView(result);
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

    };
    private String gifRelatedKey;
    private ProgressBar loadingProgress;
    private Button messengerButton;
    private Button whatsappButton;
    private Intent intent;
    private Button shareButton;
    /**
     * Source URL for the MP4 download; only the whatsappButton handler uses it.
     */
    private String gifMp4Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_search_detail_layout);
        //Toolbar appbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.gif_search_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Gif");
        }

        //init views and data
        gifImageView = (SimpleDraweeView) findViewById(R.id.gif_search_detail);
        loadingProgress = (ProgressBar) findViewById(R.id.gif_search_detail_loading_pb);
        intent = getIntent();
        gifPath = intent.getStringExtra("gifPath");
        // Without a "gifPath" extra the drawee is given no controller.
        if (gifPath != null) {
            Uri uri = Uri.parse(gifPath);
            // Auto-play starts the GIF animation as soon as Fresco has decoded it, with no tap
            // needed.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                                              .setUri(uri)
                                                              .setAutoPlayAnimations(true)
                                                              .build();
            gifImageView.setController(draweeController);
        }
        id = intent.getStringExtra("id");
        gifMp4Url = intent.getStringExtra("gifMp4Url");
        gifRelatedKey = intent.getStringExtra("gifRelatedKey");

        ViewPager viewPager = (ViewPager) findViewById(R.id.gif_search_detail_viewpager);
        viewPager.setAdapter(pagerAdapter);

        messengerButton = (Button) findViewById(R.id.gif_search_button_messenger);
        whatsappButton = (Button) findViewById(R.id.gif_search_button_whatsapp);
        shareButton = (Button) findViewById(R.id.gif_search_button_share);
        // The check runs once at creation, so a button whose package was missing then stays hidden
        // for the life of the screen.
        if (!isPackageInstalled(this, "com.facebook.orca")) {
            messengerButton.setVisibility(View.GONE);
        }
        if (!isPackageInstalled(this, "com.whatsapp")) {
            whatsappButton.setVisibility(View.GONE);
        }

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetPackage = "com.facebook.orca";
                // The cache is keyed by id, so with no "id" extra the tap does nothing.
                if (id != null) {
                    // This local shadows the field and holds the cached path recorded for the id.
                    // An empty value or a deleted file sends the tap to the download branch.
                    String gifPath = MediaUtils.getGifMapping(id);
                    if (!TextUtils.isEmpty(gifPath) && new File(gifPath).exists()) {
                        File gifFile = new File(gifPath);
                        shareGifToMessenger(gifFile);
                    } else {
                        GifLoadTarget<File> gifLoadTarget = new GifLoadTarget<>(id,
                                loadingProgress);
                        // The qualified name reaches the field, so the download source is the
                        // intent's gifPath, not the cache path. The progress bar stays visible
                        // until the target reports success or failure.
                        Glide.with(GifSearchDetailActivity.this).load(GifSearchDetailActivity.this.gifPath).downloadOnly(gifLoadTarget);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target's video callback passes this package on to shareMp4.
                targetPackage = "com.whatsapp";
                if (id != null) {
                    // Same cache-then-download pattern as the GIF buttons, but it uses the MP4
                    // mapping and downloads from gifMp4Url.
                    String mp4Path = MediaUtils.getMp4Mapping(id);
                    if (!TextUtils.isEmpty(mp4Path) && new File(mp4Path).exists()) {
                        File mp4File = new File(mp4Path);
                        GifShareHelper.shareMp4(GifSearchDetailActivity.this, mp4File, targetPackage);
                    } else {
                        Mp4LoadTarget<File> mp4Target = new Mp4LoadTarget<>(id,
                                loadingProgress);
                        Glide.with(GifSearchDetailActivity.this).load(gifMp4Url).downloadOnly(mp4Target);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names no app, so a download it starts goes to the chooser.
                targetPackage = null;
                if (id != null) {
                    String gifPath = MediaUtils.getGifMapping(id);
                    if (!TextUtils.isEmpty(gifPath) && new File(gifPath).exists()) {
                        File gifFile = new File(gifPath);
                        GifShareHelper.shareGif(GifSearchDetailActivity.this, gifFile);
                    } else {
                        GifLoadTarget<File> gifLoadTarget = new GifLoadTarget<>(id,
                                loadingProgress);
                        Glide.with(GifSearchDetailActivity.this).load(GifSearchDetailActivity.this.gifPath).downloadOnly(gifLoadTarget);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when getPackageInfo returns normally. The NameNotFoundException thrown for
     * an unknown package is caught with any other exception, and the method then returns false.
     */
    private static boolean isPackageInstalled(Context context, String pkg) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkg, 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Sends the file straight to com.facebook.orca as an image stream and does nothing if the file
     * no longer exists. The file is exposed through the FileProvider authority built from the
     * package name plus ".fileprovider". The read-URI grant lets the receiving app open it, and
     * the extras carry a protocol version and the app id from resources.
     */
    public final void shareGifToMessenger(File gifFile) {
        if (gifFile.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.orca");
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", gifFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
            shareIntent.putExtra(
                    "com.facebook.orca.extra.APPLICATION_ID",
                    getResources().getString(R.string.facebook_app_id));
            startActivityForResult(shareIntent, 1);
        }
    }

    /**
     * Handles a finished GIF download. The path from resource.toString() gets ".gif" appended, e.g.
     * "/cache/abc" becomes "/cache/abc.gif". The mapping is stored so later taps reuse the file.
     */
    final class GifLoadTarget<T> extends SimpleTarget<T> {
        private String gifId;
        private ProgressBar progressBar;
        private String outputPath;

        public GifLoadTarget(String gifId, ProgressBar progressBar) {
            this.gifId = gifId;
            this.progressBar = progressBar;
        }

        /**
         * Dispatches on targetPackage: com.facebook.orca takes the direct Messenger route, and any
         * other value, including the shareButton's null, uses GifShareHelper.shareGif.
         */
        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> imageTransition) {

            // give the downloaded file a .gif extension and remember it for this id
            outputPath = resource.toString() + ".gif";

            File oldGifFile = new File(resource.toString());
            File newGifFile = new File(outputPath);
            oldGifFile.renameTo(newGifFile);
            MediaUtils.putGifMapping(GifSearchDetailActivity.this, gifId, outputPath);
            progressBar.setVisibility(View.GONE);
            if ("com.facebook.orca".equals(targetPackage)) {
                shareGifToMessenger(newGifFile);
            } else {
                GifShareHelper.shareGif(GifSearchDetailActivity.this, newGifFile);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            Toast.makeText(GifSearchDetailActivity.this, "Load Failed..", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            super.onLoadFailed(e, errorDrawable);
        }

    }

    /**
     * Counterpart of GifLoadTarget for the MP4 download. It appends ".mp4" to the downloaded path,
     * so "/cache/abc" becomes "/cache/abc.mp4", records it with putMp4Mapping and passes the
     * current targetPackage to shareMp4.
     */
    final class Mp4LoadTarget<T> extends SimpleTarget<T> {
        private String gifId;
        private ProgressBar loadingBar;
        private String outputPath;

        public Mp4LoadTarget(String gifId, ProgressBar loadingBar) {
            this.gifId = gifId;
            this.loadingBar = loadingBar;
        }

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> imageTransition) {
            // give the downloaded file a .mp4 extension and remember it for this id
            outputPath = resource.toString() + ".mp4";
            File oldMp4File = new File(resource.toString());
            File newMp4File = new File(outputPath);
            oldMp4File.renameTo(newMp4File);
            MediaUtils.putMp4Mapping(GifSearchDetailActivity.this, gifId, outputPath);
            loadingBar.setVisibility(View.GONE);
            GifShareHelper.shareMp4(GifSearchDetailActivity.this, newMp4File, targetPackage);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            Toast.makeText(GifSearchDetailActivity.this, "Load Failed..", Toast.LENGTH_SHORT).show();
            loadingBar.setVisibility(View.GONE);
            super.onLoadFailed(e, errorDrawable);
        }
    }
}
