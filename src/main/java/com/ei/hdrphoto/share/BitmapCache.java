/*
 * Process-wide image cache keyed by URL. getBitmap answers from an in-memory LRU cache and, on a
 * miss, returns null and starts a BitmapLoadTask, which reads or downloads the image into a temp
 * file, stores the decoded bitmap in memoryCache, removes the URL from pendingUrls and calls
 * onChanged on the registered observers so callers can ask again. pendingUrls is shared with the
 * tasks to avoid a second download of the same URL, and observers are held through weak references
 * so the list does not keep them reachable.
 */
package com.ei.hdrphoto.share;

import android.app.ActivityManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.network.ApiClient;
import com.ei.hdrphoto.network.HttpClientFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class BitmapCache
{
	/**
	 * Bounded by total bitmap bytes, because BitmapLruCache measures each entry in bytes.
	 */
	LruCache<String, Bitmap> memoryCache;
	public static final String TAG = BitmapCache.class.getSimpleName();
	/**
	 * URLs with a download in progress; synchronized because background tasks add to it while
	 * other threads read and remove from it.
	 */
	Set<String> pendingUrls;
	/**
	 * Set only by getInstance; BitmapLoadTask reads this field directly when it stores a result.
	 */
	static BitmapCache instance;
	/**
	 * Entries whose observer has been collected are pruned only when a load completes.
	 */
	ArrayList<WeakReference<DataSetObserver>> observers = new ArrayList<WeakReference<DataSetObserver>>();

	private BitmapCache()
	{
		// The cache gets a tenth of the app's per-process memory class, converted from megabytes
		// to bytes; a memory class of 64 gives 64 * 1048576 / 10 = 6710886 bytes.
		int memorySize = (1024 * 1024 * ((ActivityManager) (App.instance)
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()) / 10;
		memoryCache = new BitmapLruCache(this, memorySize);
		pendingUrls = Collections.synchronizedSet(new HashSet<String>());
	}

	public static synchronized BitmapCache getInstance()
	{
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}

	/**
	 * Returns null for a null or empty URL and on a miss; after a miss, the caller learns of the
	 * loaded image through an observer callback.
	 */
	public final Bitmap getBitmap(String url)
	{
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url))
			return bitmap;
		Bitmap bitmapFromCache = (Bitmap) memoryCache.get(url);
		if (bitmapFromCache != null)
			return bitmapFromCache;
		// not cached yet: start a background load unless one is already running
		if (!pendingUrls.contains(url))
		{
			BitmapLoadTask loadTask = new BitmapLoadTask(this, url);
			loadTask.execute(new Void[0]);
		}
		return bitmap;
	}

	/**
	 * Downloads url into file and decodes the image from that file, returning null on any failure:
	 * a null or one-character URL, a status other than 200, a null file, a protocol or I/O error,
	 * or running out of memory while decoding. Request headers come from ApiClient.prepareRequest
	 * before the request is executed.
	 */
	static Bitmap downloadBitmap(String url, File file)
	{
        Bitmap bitmap = null;
        if(url != null && url.length() > 1)
        {
            // Logs a fixed message followed by the URL.
            LogUtil.debug((new StringBuilder("\u5F00\u59CB\u4E0B\u8F7D\u56FE\u7247:")).append(url).toString());
            InputStream inputStream = null;
            HttpEntity httpEntity = null;
            OutputStream fileOutputStream = null;
            try
            {
                HttpClient httpClient = HttpClientFactory.getHttpClient();
                HttpGet get = new HttpGet(url);
                ApiClient.getInstance().prepareRequest(get);
                HttpResponse httpResponse = httpClient.execute(get);
                httpEntity = httpResponse.getEntity();
                // Only a 200 response is saved; for any other status the body is left for the
                // finally block to consume.
                if(httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    inputStream = httpEntity.getContent();
                    if(file != null)
                    {
                        fileOutputStream = new FileOutputStream(file);
                        int n;
                        // Copies the body in 2048-byte chunks and flushes before decoding, so the
                        // file holds every byte when it is read back.
                        byte tmp[] = new byte[2048];
                        while((n = inputStream.read(tmp)) != -1)
                            fileOutputStream.write(tmp, 0, n);
                        fileOutputStream.flush();
                        try{
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }catch(OutOfMemoryError e){
                        	Log.e(TAG, "cause a OOM error when decode files!");
                        }
                    }
                }
            }
            catch(ClientProtocolException e)
            {
                LogUtil.warn(e.getMessage(), e);
            }
            catch(IOException e)
            {
                LogUtil.warn(e.getMessage(), e);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Consuming the entity releases the connection even when the status was not 200 or
                // an error occurred; the streams are then closed one by one.
                if(httpEntity != null)
                    try
                    {
                        EntityUtils.consume(httpEntity);
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                closeQuietly(inputStream);
                closeQuietly(fileOutputStream);
            }
        }
        return bitmap;
	}

	/**
	 * Only a weak reference is kept, so the caller must hold its own strong reference for as long
	 * as it wants onChanged calls.
	 */
	public final void registerObserver(DataSetObserver dataSetObserver)
	{
		WeakReference<DataSetObserver> wDataSetObserver = new WeakReference<DataSetObserver>(
				dataSetObserver);
		observers.add(wDataSetObserver);
	}

	/**
	 * Prints rather than throws any IOException, so cleanup in a finally block cannot replace the
	 * method's result.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		try
		{
			if (closeable != null)
				closeable.close();
		} catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
	}
}
