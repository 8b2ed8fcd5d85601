/*
 * Loads images from URLs through a memory cache, then a file cache, then the network. loadBitmap
 * returns a hit from either cache at once and puts a file hit into memory as well. On a miss it
 * returns null, and a background thread downloads the URL into the cache file, decodes it, and
 * sets it on the given ImageView on the main thread. A failed download or decode leaves the view
 * unchanged.
 */
package com.midelia.czxapp.control.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 网络图片异步加载: a cached bitmap at once, else null, and the image view is set once the
 * download is done.
 */
public class AsyncNetImageLoader {
    private final MemoryCache mcache;
    private final FileCache fcache;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncNetImageLoader(Context context, MemoryCache mcache, FileCache fcache) {
        this.mcache = mcache;
        this.fcache = fcache;
    }

    public Bitmap loadBitmap(final ImageView imageView, final String url) {
        Bitmap bmp = mcache.getBitmapFromCache(url);
        File cached = fcache.getFile(url);
        // The cache file is decoded only when memory has nothing for this URL.
        if (bmp == null && cached.exists()) {
            bmp = BitmapFactory.decodeFile(cached.getPath());
            if (bmp != null) {
                mcache.addBitmapToCache(url, bmp);
            }
        }
        if (bmp != null) {
            return bmp;
        }
        // Each miss starts a new thread; the view is set only if a bitmap comes back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = download(url);
                if (loaded != null) {
                    mcache.addBitmapToCache(url, loaded);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(loaded);
                        }
                    });
                }
            }
        }).start();
        return null;
    }

    private Bitmap download(String url) {
        // The download is written straight into the cache file, so later calls find it through the
        // file cache.
        File f = fcache.getFile(url);
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Decoded from the saved file; null if its bytes are not an image.
        return BitmapFactory.decodeFile(f.getPath());
    }
}
