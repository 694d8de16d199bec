/*
 * Glide module that registers the AssetModel loader factory, so Glide requests whose model is an
 * AssetModel are read as input streams from the named package's assets; it sets no builder
 * options.
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class StickerStreamModule implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
        glide.register(AssetModel.class, InputStream.class, new AssetModelLoader.AssetModelLoaderFactory());
    }
}
