/*
 * Plain record for one art package, kept as JSON by ArtReceiver.
 */
package com.android.inputmethod.latin.kkuirearch.extras;

public final class ArtPackageInfo {
    public String label;
    public String packageName;
    public int version = 0;
    public String previewUrl;
}
