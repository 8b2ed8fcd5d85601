/*
 * Loads local image files as drawables scaled near a target size and keeps them in a static cache
 * of soft references shared by all instances. loadDrawable returns a cached drawable at once.
 * Otherwise it returns null and starts a thread that decodes the file, caches it, and calls the
 * callback on the main thread through handler. decode reads the image bounds first, picks a
 * power-of-two sample size, then decodes the pixels. A file that cannot be decoded gives no
 * callback.
 */
package com.midelia.czxapp.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地图片异步加载: a cached drawable at once; otherwise the file is decoded, scaled down to
 * about width x height, in the background and handed to the callback on the main thread.
 */
public class AsyncImageLoader {
    /**
     * Keyed by path and shared across instances; soft references let the system reclaim drawables
     * under memory pressure, after which they are decoded again.
     */
    private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private final Context context;
    private final int width;
    private final int height;
    /**
     * Posts callbacks to the main thread so they can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public AsyncImageLoader(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        // The lock guards the shared HashMap, which loader threads also write.
        synchronized (imageCache) {
            SoftReference<Drawable> ref = imageCache.get(imageUrl);
            // ref.get() is checked because a soft reference can be cleared while its entry stays
            // in the map.
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = decode(imageUrl);
                if (drawable == null) {
                    return;
                }
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageCallback.imageLoaded(drawable, imageUrl);
                    }
                });
            }
        }).start();
        // null tells the caller the image will come later through imageCallback.
        return null;
    }

    private Drawable decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while one more halving still fits the target: for a 2000 x 1500 file
        // and a 400 x 300 target, sample goes 1, 2, 4 and stops at 4, since 2000 / 8 = 250 is
        // below 400, giving 500 x 375.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        // With this sample, a file at least as large as the target decodes to at least the target
        // size in both dimensions.
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        return bmp == null ? null : new BitmapDrawable(context.getResources(), bmp);
    }
}
