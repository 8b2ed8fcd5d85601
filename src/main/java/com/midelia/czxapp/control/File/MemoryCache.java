/*
 * Keeps bitmaps by url behind soft references, which the garbage collector may clear when memory
 * runs low; both methods lock the instance, so loader threads can share one cache.
 */
package com.midelia.czxapp.control.File;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片内存缓存
 */
public class MemoryCache {
    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public synchronized Bitmap getBitmapFromCache(String url) {
        SoftReference<Bitmap> ref = cache.get(url);
        // Null both for a url never added and for a bitmap already collected; the caller must then
        // load it again.
        return ref == null ? null : ref.get();
    }

    public synchronized void addBitmapToCache(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }
}
