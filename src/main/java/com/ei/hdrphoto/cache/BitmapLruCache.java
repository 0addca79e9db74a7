/*
 * LRU cache of bitmaps keyed by path, with capacity counted in bytes rather than entries.
 */
package com.ei.hdrphoto.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap>
{
    final BitmapCache owner;

    BitmapLruCache(BitmapCache bitmapcache, int maxSize)
    {
        super(maxSize);
        owner = bitmapcache;
    }

    @Override
    protected final int sizeOf(String key, Bitmap value)
    {
        // Row stride times height, e.g. 1080 rows of 4320 bytes count as 4,665,600.
        return value.getRowBytes() * value.getHeight();
    }
}
