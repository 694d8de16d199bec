package com.yahoo.mobile.client.share.search.interfaces;

import android.graphics.Bitmap;

/**
 * Stand-in for the Yahoo Search SDK's image processor plug-in interface (the SDK is not served by
 * any registry): blurs a bitmap, at the given radius, worked on at the given size.
 */
public interface IImageProcessor {

    Bitmap blur(Bitmap source, int radius, int width, int height, boolean scaleToSource);
}
