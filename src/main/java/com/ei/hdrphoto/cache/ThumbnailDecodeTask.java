/*
 * Background task that builds a thumbnail for one path and stores it in the owning cache under
 * that path. Loading tries a sampled decode of the file, then a retry after the native engine
 * rewrites the file, then the media store's mini thumbnail. Only a bitmap decoded from the file
 * itself is rotated by the degree read from the file and centre-cropped to the requested size. The
 * path stays in pendingPaths from the start of loading until the result is delivered.
 */
package com.ei.hdrphoto.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.BackgroundTask;
import com.ei.hdrphoto.picture.album.PictureFileHelper;

import java.io.File;

final class ThumbnailDecodeTask extends BackgroundTask
{
    final BitmapCache owner;

    private String path;
    private int reqWidth;
    private int reqHeight;

    /**
     * Set to true by the constructor, so cropBitmap centre-crops.
     */
    private boolean cropToFit = false;

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadThumbnail();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap bitmap = (Bitmap)result;
        super.onPostExecute(bitmap);

        if (bitmap != null)
        {
            owner.cacheBitmap(path, bitmap);
        }

        owner.pendingPaths.remove(path);
    }

    public ThumbnailDecodeTask(BitmapCache bitmapCache, String path, int reqWidth, int reqHeight)
    {
        owner = bitmapCache;

        this.path = path;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;

        cropToFit = true;
    }

    private Bitmap loadThumbnail()
    {
        Bitmap bitmap = null;
        try
        {
            owner.pendingPaths.add(path);

            if (TextUtils.isEmpty(path) == false)
            {
                File file = new File(path);
                if (file.exists())
                {
                    bitmap = ImageUtil.loadThumbnailOnlySample(path, reqWidth, reqHeight);
                    if (bitmap == null)
                    {
                        // Only for files recognised as images: the file at path is overwritten by
                        // the engine's own save of it before the sampled load is retried.
                        if (PictureFileHelper.isImageFile(path))
                        {
                            // Re-save the image through the native engine, then try loading it again
                            int image = Utils.createIplImageByPath(path);
                            Utils.saveIplImage(image, path);
                            Utils.releaseIplImage(image);

                            bitmap = ImageUtil.loadThumbnailOnlySample(path, reqWidth, reqHeight);
                        }
                    }
                }

                // The media store thumbnail is returned as sampled, without rotation or cropping.
                if (bitmap == null)
                {
                    String thumbnailPath = owner.queryThumbnailPath(path);
                    if (TextUtils.isEmpty(thumbnailPath) == false)
                    {
                        File thumbnailFile = new File(thumbnailPath);
                        if (thumbnailFile.exists())
                        {
                            bitmap = ImageUtil.loadThumbnailOnlySample(thumbnailPath, reqWidth, reqHeight);
                        }
                    }
                }
                else
                {
                    int degree = ImageUtil.readImageDegree(path);
                    // Height comes first because cropBitmap pairs its first size with the source
                    // height and its second with the source width.
                    bitmap = BitmapCache.cropBitmap(reqHeight, reqWidth, degree, bitmap, cropToFit);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }
}
