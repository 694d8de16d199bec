package com.android.inputmethod.latin.kkuirearch.extras;

import java.io.Serializable;

/**
 * Serializable so it can be put in a Bundle or Intent extra.
 */
public final class ThemeItem implements Serializable {
    /** One of FontSettingFragment's GRID_TYPE_* values. */
    public int type;
    public String name = "";
    /** The font's asset path in packageName's app, or a file path. */
    public String fontPath = "";
    public String packageName = "";
    public boolean selected = false;
}
