package com.midelia.czxapp.control.File;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存: one file per url in dirName under cacheDir, or in the app's cache when that
 * cannot be written.
 */
public class FileCache {
    private final File dir;

    public FileCache(Context context, File cacheDir, String dirName) {
        File d = new File(cacheDir, dirName);
        if (!d.mkdirs() && !d.isDirectory()) {
            d = new File(context.getCacheDir(), dirName);
            d.mkdirs();
        }
        dir = d;
    }

    public File getFile(String url) {
        return new File(dir, String.valueOf(url.hashCode()));
    }
}
