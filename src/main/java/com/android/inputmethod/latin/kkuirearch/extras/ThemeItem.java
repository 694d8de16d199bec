package com.android.inputmethod.latin.kkuirearch.extras;

import java.io.Serializable;

/**
 * Serializable so it can be put in a Bundle or Intent extra.
 */
public final class ThemeItem implements Serializable {
    public boolean installed = false;
    public String title = "";
    public String packageName = "";
    public String summary = "";
    public int sortOrder;
}
