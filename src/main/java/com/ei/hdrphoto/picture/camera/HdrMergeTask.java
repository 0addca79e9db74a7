/*
 * Runs the HDR merge for the preview screen in two passes off the UI thread. The two source
 * thumbnails are merged first, stored as the activity's resultPicture and published so the screen
 * can show them. Then the full-size files are merged into originalHdrPath and rotated to the left
 * picture's orientation. cancel() sets a flag that is checked between steps and stops both
 * HdrMerge instances. The static leftPicture and rightPicture must be set before execute, and
 * HDRPreviewActivity.rotationDegrees is raised on entry and lowered in finally on every path.
 */
package com.ei.hdrphoto.picture.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ei.engine.image.HdrMerge;
import com.ei.engine.image.NavImage;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.picture.entity.PictureInfo;

import java.io.File;

final class HdrMergeTask extends AsyncTask
    implements HdrMerge.OnHdrMergeProgressListener
{

    final HDRPreviewActivity activity;
    private boolean cancelled;
    private HdrMerge thumbMerge;
    private HdrMerge fullMerge;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // The result is always null; success is signalled only through activity.resultPicture.
        return mergeInBackground();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // No thumbnail result means the merge failed: the screen goes back to its buttons.
        if(!cancelled && activity.resultPicture == null)
            activity.onMergeFailed();
    }

    @Override
    protected final void onProgressUpdate(Object aobj[])
    {
        // Progress is published only once, after the thumbnail result exists, so the bar is forced
        // to its maximum before the result is shown.
        activity.progressBar.setProgress(activity.progressBar.getMax());
        HDRPreviewActivity.showHdrResult(activity);
    }

    public HdrMergeTask(HDRPreviewActivity hdrpreviewactivity)
    {
        cancelled = false;
        // There is one instance per pass, so cancel can stop whichever pass is running.
        thumbMerge = new HdrMerge();
        fullMerge = new HdrMerge();
        activity = hdrpreviewactivity;
    }

    public final void cancel()
    {
        // The flag is set before the merges are stopped, so code that resumes after a stopped
        // merge sees it and returns.
        cancelled = true;
        thumbMerge.stop();
        fullMerge.stop();
    }

    // Merges the thumbnails first for a quick preview, then the full-size images.
    private Void mergeInBackground()
    {
        try
        {
            // i is shared by the three release loops; only one of them runs on any path, so each
            // starts from 0.
            int i = 0;
            try
            {
                // The orientation is captured up front and used for the final file rotation once
                // the full-size merge has finished.
                int orientation = HDRPreviewActivity.leftPicture.getOrientation();
                HDRPreviewActivity.rotationDegrees++;
                Utils.markTime();
                int images[] = {
                    Utils.createIplImageByNavImage(NavImage.createNavImage(HDRPreviewActivity.leftPicture.getThumbnail())), Utils.createIplImageByNavImage(NavImage.createNavImage(HDRPreviewActivity.rightPicture.getThumbnail()))
                };
                for(int k = 0; k < images.length; k++)
                    Utils.setIplImageChannel3(images[k]);
                if(cancelled)
                {
                    for(; i < images.length; i++)
                        Utils.releaseIplImage(images[i]);
                    return null;
                }
                LogUtil.debug(HDRPreviewActivity.TAG, (new StringBuilder("Starting merge the thumbnail iamge to[")).append(HDRPreviewActivity.smallHdrPath).append("]").toString());
                // A zero handle counts as failure. In that case the inputs are released at the
                // bottom, resultPicture stays null and onPostExecute reports the failure. Passing
                // this routes merge progress to onProgress.
                int merged = thumbMerge.merge(images, true, activity.removeGhostCheck.isChecked(), this);
                if(!cancelled && merged != 0)
                {
                    Utils.printTime((new StringBuilder("merge small picture(w:")).append(HDRPreviewActivity.leftPicture.getThumbnail().getWidth()).append(",h:").append(HDRPreviewActivity.leftPicture.getThumbnail().getHeight()).append(")").toString());
                    LogUtil.debug(HDRPreviewActivity.TAG, (new StringBuilder("Completed merge the thumbnail iamge to[")).append(HDRPreviewActivity.smallHdrPath).append("]").toString());
                    // The merged image is converted to a Bitmap before it is released, so the
                    // bitmap no longer depends on the engine handle.
                    Utils.setIplImageChannel4(merged);
                    Bitmap bitmap = Utils.getBitmapFromIplImage(merged);
                    for(; i < images.length; i++)
                        Utils.releaseIplImage(images[i]);
                    Utils.releaseIplImage(merged);
                    activity.resultPicture = new PictureInfo();
                    activity.resultPicture.setThumbnail(bitmap);
                    // The preview already points at the full-size path, written only later; an
                    // earlier merge's file there is removed, so a failed merge leaves none.
                    activity.resultPicture.setPath(HDRPreviewActivity.originalHdrPath);
                    new File(HDRPreviewActivity.originalHdrPath).delete();
                    // The full-size picture's dimensions are used, not the thumbnail's, to match
                    // the file that will be written to the path.
                    activity.resultPicture.setHeight(HDRPreviewActivity.leftPicture.getHeight());
                    activity.resultPicture.setWidth(HDRPreviewActivity.leftPicture.getWidth());
                    if(cancelled)
                        return null;
                    // The paths are read before publishing, because the screen closes on the
                    // result and its onDestroy clears leftPicture and rightPicture.
                    String paths[] = {
                        HDRPreviewActivity.leftPicture.getPath(), HDRPreviewActivity.rightPicture.getPath()
                    };
                    // This runs onProgressUpdate on the UI thread, which shows the thumbnail
                    // result while the full-size merge continues here.
                    publishProgress(new Void[0]);
                    if(cancelled)
                        return null;
                    LogUtil.debug(HDRPreviewActivity.TAG, (new StringBuilder("Starting merge the original image to [")).append(HDRPreviewActivity.originalHdrPath).append("]").toString());
                    Utils.markTime();
                    // This pass reads the source files by path and writes originalHdrPath. It has
                    // no progress listener and its return value is not used.
                    fullMerge.merge(paths, HDRPreviewActivity.originalHdrPath, true, activity.removeGhostCheck.isChecked(), null);
                    Utils.printTime("merge big picture");
                    LogUtil.debug(HDRPreviewActivity.TAG, (new StringBuilder("Completed merge the original image to [")).append(HDRPreviewActivity.originalHdrPath).append("]").toString());
                    // The written file is rotated by the orientation read before merging began.
                    HDRPreviewActivity.rotateImageFile(HDRPreviewActivity.originalHdrPath, orientation);
                    return null;
                }
                for(; i < images.length; i++)
                    Utils.releaseIplImage(images[i]);
                return null;
            }
            catch(Exception exception)
            {
                // An exception ends the task with null. If it was thrown before resultPicture was
                // set, onPostExecute reports a failed merge.
                exception.printStackTrace();
                return null;
            }
        }
        finally
        {
            // The decrement pairs with the increment on entry, whether the task returns normally,
            // returns early or catches an exception.
            HDRPreviewActivity.rotationDegrees--;
        }
    }

    @Override
    public final void onProgress(int i)
    {
        // Receives merge progress from the thumbnail pass and passes it straight to the bar.
        activity.progressBar.setProgress(i);
    }
}
