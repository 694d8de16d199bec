/*
 * Immutable record of a file's absolute path, modification time and byte length, captured at one
 * moment.
 */
package com.android.inputmethod.latin;

import java.io.File;

public final class FileInfo {
    public final long lastModified;
    public final long length;
    public final String path;

    public FileInfo(String path, long lastModified, long length) {
        this.path = path;
        this.lastModified = lastModified;
        this.length = length;
    }

    /**
     * Returns null for anything that is not a regular file, such as a directory or a missing path.
     */
    public static FileInfo fromFile(File file) {
        if (!file.isFile()) return null;
        return new FileInfo(file.getAbsolutePath(), file.lastModified(), file.length());
    }
}
