/*
 * Names one asset inside another installed package; the constructor joins directory and file, so
 * "stickers" and "a.png" give "stickers/a.png".
 */
package com.android.inputmethod.latin.kkuirearch.utils.glide;

import java.io.File;

public class AssetModel {

    public String packageName;

    public String path;

    public AssetModel(String packageName, String path, String fileName) {
        this.packageName = packageName;
        this.path = path + File.separator + fileName;
    }
}
