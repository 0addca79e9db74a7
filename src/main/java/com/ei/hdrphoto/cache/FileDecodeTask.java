/*
 * Background task that decodes a whole image file at full size, without sampling, and hands it to
 * the owning cache. The path is marked pending when loading starts and unmarked after the result
 * is delivered, whether or not decoding succeeded; a failed decode yields null, which is not
 * passed to the cache.
 */
package com.ei.hdrphoto.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ei.hdrphoto.BackgroundTask;

final class FileDecodeTask extends BackgroundTask
{
    final BitmapCache owner;

    private final String path;

    FileDecodeTask(BitmapCache bitmapcache, String filePath)
    {
        owner = bitmapcache;
        path = filePath;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadBitmap();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap bitmap = (Bitmap)result;

        if (bitmap != null)
        {
            owner.cacheBitmap(path, bitmap);
        }

        owner.pendingPaths.remove(path);
    }

    private Bitmap loadBitmap()
    {
        owner.pendingPaths.add(path);

        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeFile(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }
}
