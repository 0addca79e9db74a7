/*
 * Loads the newest collection entry's first image as a small cropped thumbnail off the UI thread.
 * It then hands the bitmap to the camera activity, which keeps it as lastThumbnail and displays
 * it. The result is null when there is no entry or the entry has no paths.
 */
package com.ei.hdrphoto.picture.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.BitmapCache;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

final class ThumbnailLoadTask extends AsyncTask
{
    final CameraActivity activity;

    @Override
    protected final Object doInBackground(Object... params)
    {
        Bitmap bitmap = null;
        CollectionPicture picture = PictureQuery.queryLatest(this.activity.getApplicationContext());
        if (picture != null)
        {
            String[] multiPath = picture.getMultiPath();
            if ((multiPath != null) && (multiPath.length > 0))
            {
                // The file's rotation degree is read so cropBitmap can apply it to the sample.
                int degree = ImageUtil.readImageDegree(multiPath[0]);
                // The target size comes from the album-thumbnail dimension resources, the same
                // ones CameraCapture reads.
                int width = this.activity.getResources().getDimensionPixelSize(R.dimen.camera_album_thumbnail_width);
                int height = this.activity.getResources().getDimensionPixelSize(R.dimen.camera_album_thumbnail_height);
                Bitmap sample = ImageUtil.loadThumbnailOnlySample(multiPath[0], width, height);
                // cropBitmap takes height before width.
                bitmap = BitmapCache.cropBitmap(height, width, degree, sample, true);
            }
        }
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap bitmap = (Bitmap)result;
        super.onPostExecute(bitmap);
        // A null result is also stored and passed to showThumbnail, so both must accept null.
        this.activity.lastThumbnail = bitmap;
        this.activity.showThumbnail(bitmap);
    }

    ThumbnailLoadTask(CameraActivity activity)
    {
        this.activity = activity;
    }
}
