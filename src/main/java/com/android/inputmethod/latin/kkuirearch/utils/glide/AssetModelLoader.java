/*
 * Glide model loader that turns an AssetModel into a stream fetcher. Glide calls the nested
 * factory to build the loader, and each request gets a new StickerStreamFetcher bound to the
 * stored context.
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * A glide model loader that takes a reference to an package name and loads an input stream from
 * its asset manager
 */
final class AssetModelLoader implements StreamModelLoader<AssetModel> {

    private Context context;

    public static final class AssetModelLoaderFactory implements ModelLoaderFactory<AssetModel, InputStream> {

        @Override
        public final ModelLoader<AssetModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new AssetModelLoader(context);
        }

        @Override
        public final void teardown() {
        }
    }

    public AssetModelLoader(Context context) {
        // Keeps the application context rather than the one passed in, so a loader built from an
        // Activity does not hold on to that Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public final DataFetcher<InputStream> getResourceFetcher(AssetModel model, int width, int height) {
        return new StickerStreamFetcher(context, model);
    }
}
