package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide image fetcher, takes in a package name and filename and uses an asset loader that
 * can get input streams from the asset manager
 */
public class StickerStreamFetcher implements DataFetcher<InputStream> {

    private static final String TAG = StickerStreamFetcher.class.getSimpleName();
    private String packageName;
    private Context context;
    private String assetPath;
    private InputStream stream;

    public StickerStreamFetcher(Context context, AssetModel model) {
        this(context, model.packageName, model.path);
    }

    private StickerStreamFetcher(Context context, String packageName, String assetPath) {
        this.context = context;
        this.packageName = packageName;
        this.assetPath = assetPath;
    }

    @Override
    public final InputStream loadData(Priority priority) throws Exception {
        // Kept so cleanup() can close it later. This is null when the package or the asset
        // cannot be opened.
        stream = openAsset(context, packageName, assetPath);
        return stream;
    }

    @Override
    public final void cleanup() {
        // Clearing the field in finally makes a second call do nothing, even if close threw.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                stream = null;
            }
        }
    }

    @Override
    public final String getId() {
        return packageName + ":" + assetPath;
    }

    @Override
    public final void cancel() {
    }

    /**
     * Opens filename from another installed package's assets. This returns null instead of
     * throwing when the package is missing or the asset cannot be opened. Only the missing package
     * is logged.
     */
    private static InputStream openAsset(Context context, String packageName, String filename) {
        InputStream img = null;
        try {
            Context otherCtx = context.createPackageContext(
                    packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (otherCtx != null) {
                img = otherCtx.getAssets().open(filename);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "given package name cannot be found!");
        } catch (IOException e) {
        }
        return img;
    }
}
