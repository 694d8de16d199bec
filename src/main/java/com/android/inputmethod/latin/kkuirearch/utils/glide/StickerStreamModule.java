package com.android.inputmethod.latin.kkuirearch.utils.glide;

import com.a.a.g_2;
import com.a.a.f.a_2;

import java.io.InputStream;

public class StickerStreamModule implements a_2 {
    @Override
    public final void a(g_2 glide) {
        // Pairs AssetModel with InputStream, using AssetModelLoader's factory to build loaders for
        // it.
        glide.a(AssetModel.class, InputStream.class, new AssetModelLoader.AssetModelLoaderFactory());
    }
}
