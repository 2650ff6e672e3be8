/*
 * Keeps decoded cover bitmaps in one shared least-recently-used cache keyed by cover file path, so
 * a cover can be reused without decoding it again.
 */
package com.jieli.stream.dv.camaster.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of video covers, keyed by the path of their cover file.
 */
public class ThumbLoader {
    private static final ThumbLoader instance = new ThumbLoader();
    /**
     * The limit is an eighth of the heap limit in bytes, and sizeOf also counts bytes, so a 256 MB
     * heap holds up to 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static ThumbLoader getInstance() {
        return instance;
    }

    public void addBitmap(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }

    public Bitmap getBitmap(String path) {
        return cache.get(path);
    }

    public void removeBitmap(String path) {
        cache.remove(path);
    }
}
