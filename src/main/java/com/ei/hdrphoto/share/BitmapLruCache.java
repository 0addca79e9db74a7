/*
 * LRU cache that counts each bitmap by its byte size, so the maxSize passed in is a byte budget.
 */
package com.ei.hdrphoto.share;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache
{

    BitmapLruCache(BitmapCache bitmapCache, int maxSize)
    {
        super(maxSize);
        activity = bitmapCache;
    }

    @Override
    protected final int sizeOf(Object key, Object value)
    {
        Bitmap bitmap = (Bitmap)value;
        // Row bytes times height; a 100 x 100 ARGB_8888 bitmap has 400 row bytes and counts as
        // 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

   final BitmapCache activity;
}
