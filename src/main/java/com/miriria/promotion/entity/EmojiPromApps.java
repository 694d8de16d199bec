/*
 * Holds the promoted apps as public fields, every AppInfo value a string, the version included.
 */
package com.miriria.promotion.entity;

import java.util.List;

/** Apps promoted on the emoji panel's recent tab (config server). */
public class EmojiPromApps {
    public List<AppInfo> applist;

    public static class AppInfo {
        public String package_name;
        public String version;
        public String title;
        public String icon;
        public String url;
    }
}
