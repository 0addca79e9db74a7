package com.ei.hdrphoto.collage;

import android.content.Intent;
import android.os.AsyncTask;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.LoadingDialog;

/**
 * Saves the collage in the background; showProgress true means no dialog is shown.
 */
final class SaveImageTask
  extends AsyncTask
{
  final CollageActivity activity;
  private LoadingDialog dialog;
  private boolean showProgress;
  
  public SaveImageTask(CollageActivity activity, boolean showProgress)
  {
    this.activity = activity;
    this.showProgress = showProgress;
  }
  
  protected final void onPreExecute()
  {
    // The share screen reads the thumbnail and size as soon as it opens, before the save ends.
    this.activity.collageView.createShareThumbnail();
    this.activity.collageView.updateOutputSize();
    if (!this.showProgress)
    {
      this.dialog = new LoadingDialog(this.activity);
      this.dialog.setMessageRes(R.string.saving);
      this.dialog.show();
    }
  }
  
  /**
   * Returns TRUE when the save succeeds and FALSE when it fails. A failure is printed, and the
   * decrement in finally runs whether or not the save succeeds.
   */
  private Boolean saveImage()
  {
    try
    {
      this.activity.collageView.saveCollage(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return Boolean.FALSE;
    }
    finally
    {
      ShareV2Activity.decrementPending();
    }
    return Boolean.TRUE;
  }
  
  protected final void onPostExecute(Object result)
  {
    // Runs even when the save threw, so the activity lock is cleared in every case; the picture
    // is marked saved only when the save succeeded.
    boolean saved = Boolean.TRUE.equals(result);
    CollageActivity.setLocked(false);
    if (saved) {
      App.pictureInfo.setIsSaved(true);
    }
    if ((this.dialog != null) && (this.dialog.isShowing())) {
      this.dialog.dismiss();
    }
    // Both this and the edit branch can run, so finish may be called twice.
    if (this.activity.backPressed)
    {
      this.activity.exitPending = true;
      this.activity.finish();
    }
    if (this.activity.editRequested)
    {
      Intent intent = new Intent(this.activity, HomeActivity.class);
      this.activity.startActivity(intent);
      this.activity.finish();
    }
    // A cancelled or failed task skips only the saved-path message; the exit and navigation above
    // still happen.
    if (isCancelled() || !saved) {
      return;
    }
    CollageActivity.showToast(this.activity, this.activity.getString(R.string.saved_to) + App.pictureInfo.getPath());
  }
  
  protected final Object doInBackground(Object[] params)
  {
    return saveImage();
  }
}
