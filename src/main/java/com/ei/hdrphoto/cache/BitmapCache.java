/*
 * Keeps decoded bitmaps in one shared LRU cache keyed by file path and fills it asynchronously.
 * getThumbnail and getBitmap return a cached bitmap at once or null, and on a miss start a decode
 * task unless the path is in pendingPaths. The task passes its result to cacheBitmap, which stores
 * it and calls onChanged on each registered observer still alive, after which a repeat request for
 * the path returns the stored bitmap. cropBitmap and queryThumbnailPath are helpers for the
 * thumbnail task.
 */
package com.ei.hdrphoto.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class BitmapCache
{
    /**
     * Created on the first getInstance call, without synchronization; later calls reuse it and
     * ignore their context argument.
     */
    private static BitmapCache instance;

    private Context context;

    /**
     * path,bitmap
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Held weakly so registering does not keep an observer alive; cleared references are pruned in
     * cacheBitmap.
     */
    private ArrayList<WeakReference<DataSetObserver>> observers = new ArrayList<WeakReference<DataSetObserver>>();

    /**
     * Paths whose decode task has started loading and not yet delivered its result; both request
     * methods check it to avoid queuing a second task for the same path.
     */
    ArrayList<String> pendingPaths;

    private BitmapCache(Context context)
    {
        this.context = context;

        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));

        int memoryClass = am.getMemoryClass();//MB
        // The budget is in bytes because BitmapLruCache sizes entries in bytes; a 64 MB memory
        // class gives 64 * 1024 * 1024 / 4 = 16,777,216.
        int maxSize = memoryClass * 1024 * 1024 / 4;// 1/4的运行内存
        bitmapCache = new BitmapLruCache(this, maxSize);

        pendingPaths = new ArrayList<String>();
    }

    public static BitmapCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new BitmapCache(context);
        }

        return instance;
    }

    /**
     * 裁剪后的图片
     */
    public final Bitmap getThumbnail(String path, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(path) == false)
        {
            bitmap = getCached(path);
            if (bitmap == null)
            {
                if (pendingPaths.contains(path) == false)
                {
                    new ThumbnailDecodeTask(this, path, reqWidth, reqHeight).execute(new Void[0]);
                }
            }
        }
        return bitmap;
    }

    public final Bitmap getBitmap(String path)
    {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(path) == false)
        {
            bitmap = getCached(path);
            if (bitmap == null)
            {
                if (pendingPaths.contains(path) == false)
                {
                    // getThumbnail and this method share one key space, so whichever bitmap is
                    // cached first for a path, thumbnail or full decode, is what either returns.
                    new FileDecodeTask(this, path).execute(new Void[0]);
                }
            }
        }
        return bitmap;
    }

    public final void cacheBitmap(String path, Bitmap bitmap)
    {
        Bitmap resultBitmap = getCached(path);
        // An existing entry is never replaced and null is never stored; either case returns before
        // notifying anyone.
        if (resultBitmap == null && bitmap != null)
        {
            bitmapCache.put(path, bitmap);
        }
        else
        {
            return;
        }

        // Walks backwards so removing a cleared reference at index i does not shift entries still
        // to be visited.
        int i = observers.size() - 1;
        while (i >= 0)
        {
            DataSetObserver observer = observers.get(i).get();
            if (observer != null)
            {
                observer.onChanged();
            }
            else
            {
                observers.remove(i);
            }
            i--;
        }
    }

    public final Bitmap getCached(String path)
    {
        return bitmapCache.get(path);
    }

    public final void addObserver(DataSetObserver observer)
    {
        observers.add(new WeakReference<DataSetObserver>(observer));
    }

    public final String queryThumbnailPath(String path)
    {
        long origId = 0;

        // Takes the _ID of the first media store row whose DATA equals the path; an id of 0 means
        // no row matched, and the method then returns null.
        Cursor dbcur = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
        if (dbcur != null)
        {
            if (dbcur.getCount() > 0)
            {
                dbcur.moveToFirst();
                origId = dbcur.getLong(dbcur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            }
            dbcur.close();
        }

        String thumbPath = null;

        if (origId != 0)
        {
            Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), origId,
                    MediaStore.Images.Thumbnails.MINI_KIND, new String[] { MediaStore.Images.Thumbnails.DATA });
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }

                cursor.close();
            }
        }

        return thumbPath;
    }

    /**
     * Rotates the bitmap by the given degree and, if requested, crops its center to the given size.
     * Returns the source bitmap if nothing is to be done or the crop fails.
     */
    public static Bitmap cropBitmap(int cropWidth, int cropHeight, int degree, Bitmap srcBitmap, boolean cropCenterVisible)
    {
        try
        {
            if (srcBitmap != null)
            {
                // Nothing is done unless a centre crop is asked for or the rotation is not a whole
                // turn.
                if (cropCenterVisible || (degree % 360 != 0))
                {
                    Utils.markTime("crop spend:");
                    // For 90 or 270 degrees the target sides are swapped, so the region cut from
                    // the unrotated source has the requested shape after rotation.
                    if (degree % 180 != 0)
                    {
                        int tempW = cropWidth;
                        cropWidth = cropHeight;
                        cropHeight = tempW;
                    }
                    int srcH = srcBitmap.getHeight();
                    int srcW = srcBitmap.getWidth();

                    int rectX = 0;
                    int rectY = 0;

                    if (cropCenterVisible)
                    {
                        // cropHeight pairs with the source width and cropWidth with the source
                        // height. If either exceeds the source, both shrink by the larger ratio: a
                        // 100x80 source with cropHeight 200 and cropWidth 100 gives scale 2 and a
                        // 100x50 region at x 0, y 15.
                        if (cropWidth > srcH || cropHeight > srcW)// 按短边裁剪
                        {
                            float scaleX = cropHeight * 1.f / srcW;
                            float scaleY = cropWidth * 1.f / srcH;
                            float scale = Math.max(scaleX, scaleY);

                            cropHeight = (int)(cropHeight * 1.f / scale);
                            cropWidth = (int)(cropWidth * 1.f / scale);

                            rectX = Math.abs((cropHeight - srcW) / 2);
                            rectY = Math.abs((cropWidth - srcH) / 2);
                        }
                        else
                        {
                            // A 400x300 source with cropHeight 200 and cropWidth 100 gives a
                            // 200x100 region at x 100, y 100.
                            rectX = (srcW - cropHeight) / 2;
                            rectY = (srcH - cropWidth) / 2;
                        }
                    }
                    else
                    {
                        cropHeight = srcW;
                        cropWidth = srcH;
                    }

                    Matrix matrix = null;
                    if (degree % 360 != 0)
                    {
                        matrix = new Matrix();
                        matrix.postRotate(degree);
                    }

                    LogUtil.println("srcH=" + srcH + ";srcW=" + srcW + ";rectX=" + rectX + ";rectY=" + rectY + ";cropWidth=" + cropHeight
                            + ";cropHeight=" + cropWidth);
                    // On any exception srcBitmap keeps its old value, so the uncropped source is
                    // returned.
                    srcBitmap = Bitmap.createBitmap(srcBitmap, rectX, rectY, cropHeight, cropWidth, matrix, true);

                    Utils.markTime("crop spend:");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return srcBitmap;
    }
}
