package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;

import com.a.a.d.a.c;
import com.a.a.d.c.b.d;
import com.a.a.d.c.j;
import com.a.a.d.c.k;

import java.io.InputStream;

/**
 * A glide model loader that takes a reference to an package name and loads an input stream from
 * its asset manager
 */
final class AssetModelLoader implements d<AssetModel> {

    private Context context;

    public static final class AssetModelLoaderFactory implements k<AssetModel, InputStream> {

        @Override
        public final j<AssetModel, InputStream> a(Context context, com.a.a.d.c.c multiFactory) {
            return new AssetModelLoader(context);
        }
    }

    public AssetModelLoader(Context context) {
        // Holds the application context, so a loader does not keep the caller's context, such as
        // an Activity, alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public final c a(Object model, int width, int height) {
        // Assumes only AssetModel instances reach this loader. width and height are not used.
        AssetModel assetModel = (AssetModel) model;
        return new StickerStreamFetcher(context, assetModel);
    }
}
