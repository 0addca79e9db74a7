/*
 * Loads one URL's image for BitmapCache off the main thread, first from a temp file named after
 * the MD5 of the URL, and from the network when that file is missing or cannot be decoded. In
 * onPostExecute it stores any bitmap in the shared memory cache, notifies the observers and clears
 * the URL from pendingUrls.
 */
package com.ei.hdrphoto.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.DataSetObserver;
import android.util.Log;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.BackgroundTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class BitmapLoadTask extends BackgroundTask
{

    BitmapLoadTask(BitmapCache bitmapCache, String url)
    {
        cache = bitmapCache;
        this.url = url;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected final Object doInBackground(Object as[])
    {
        return loadBitmap();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap bitmap = (Bitmap)result;
        if(bitmap != null)
        {
            // Writes into the singleton's cache, which is the same object as cache, since
            // getBitmap passes the singleton.
            BitmapCache bitmapCache = BitmapCache.instance;
            bitmapCache.memoryCache.put(url, bitmap);
            // notify live observers, dropping the ones already collected
            ArrayList arraylist = bitmapCache.observers;
            // Walks the list from the end so that removing a collected entry at index i does not
            // shift entries still to be visited.
            for(int i = -1 + arraylist.size(); i >= 0; i--)
            {
                DataSetObserver dataSetObserver = (DataSetObserver)((WeakReference)arraylist.get(i)).get();
                if(dataSetObserver != null)
                    dataSetObserver.onChanged();
                else
                    arraylist.remove(i);
            }

        }
        // Runs whether or not a bitmap was produced, so a failed URL can be requested again by a
        // later getBitmap.
        cache.pendingUrls.remove(url);
    }

    private Bitmap loadBitmap()
    {
        Bitmap bitmap = null;
        // The same URL always maps to the same file name, so a file written by an earlier download
        // is reused.
        File file = new File(App.tempDirStr, Utils.md5Encode(url, false));
        File parentFile = file.getParentFile();
        if(!parentFile.exists())
            parentFile.mkdirs();
        if(file.exists())
        {
            try{
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }catch(OutOfMemoryError e){
            	bitmap = null;
            	Log.e(BitmapCache.TAG, "decodeFile failure. " + e.getMessage());
            }
            if(bitmap != null)
                return bitmap;
            // A file that fails to decode is deleted and the image is fetched again.
            Log.d(BitmapCache.TAG, "decodeFile failure. delete it and download it from net");
            file.delete();
        }
        // If another load already holds this URL, the task returns null and leaves the download to
        // it; otherwise it claims the URL before downloading.
        if(cache.pendingUrls.contains(url))
            bitmap = null;
        else
        {
            cache.pendingUrls.add(url);
            bitmap = BitmapCache.downloadBitmap(url, file);
        }
        return bitmap;
    }

	private final BitmapCache cache;
	private final String url;
}
