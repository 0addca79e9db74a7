/*
 * Coordinates a share from ShareV2Activity: on a background thread it waits for the photo upload
 * result, starts one SharePlatformTask per selected platform and polls until all have finished,
 * then sums up the outcome in onPostExecute. running is true from onPreExecute to onPostExecute,
 * so UploadCancelListener cancels only an active share. uploadResult, location, selectedPlatforms
 * and pendingItems are state shared with the activity and the per-platform tasks.
 */
package com.ei.hdrphoto.share;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.share.platform.SharePlatform;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

final class ShareTask extends AsyncTask
{
    public ShareTask(ShareV2Activity sharev2activity)
    {
        running = false;
        activity = sharev2activity;
    }

    @Override
    protected final void onPreExecute()
    {
        running = true;
        super.onPreExecute();
        activity.progressDialog.showCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object as[])
    {
        // wait for the photo upload to report a result
        while(activity.uploadResult == null) 
            Utils.sleep(10L);
        // If the upload failed, LoadPlatformsTask is started on the thread pool and the loop waits
        // again while uploadResult is null; a result that is still unsuccessful ends the share
        // with false.
        if(!activity.uploadResult.isSuccess())
        {
            activity.loadPlatformsTask = (LoadPlatformsTask)(new LoadPlatformsTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            while(activity.uploadResult == null) 
                Utils.sleep(10L);
        }
        if(!activity.uploadResult.isSuccess())
            return Boolean.valueOf(false);

        // Coordinates stay at 0 unless the GPS box is checked and a location was found.
        double latitude = 0;
        double longitude = 0;

        if(activity.gpsCheckBox.isChecked() && activity.location != null)
        {
            latitude = activity.location.getLatitude();
            longitude = activity.location.getLongitude();
        }
        // A new list on each run, so the summary covers only this share's tasks.
        activity.pendingItems = new ArrayList<SharePlatformTask>();

        for(Iterator iterator = activity.selectedPlatforms.keySet().iterator(); iterator.hasNext();)
        {
        	int type = ((Integer)iterator.next()).intValue();
        	SharePlatform platform = (SharePlatform)activity.selectedPlatforms.get(Integer.valueOf(type));
        	// Each platform gets the typed text with its own mention text appended.
        	String text = (new StringBuilder(String.valueOf(activity.contentEdit.getText().toString()))).append(platform.getMentionText()).toString();
        	// Started on the thread pool so the platform tasks run in parallel instead of queueing
        	// behind this task on AsyncTask's default serial executor.
        	SharePlatformTask task = (SharePlatformTask)(new SharePlatformTask(activity, type, text, latitude, longitude)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        	activity.pendingItems.add(task);
        }

        // poll until every per-platform share task has finished
        do
        {
            // With no platform selected the list is empty, this returns true at once, and
            // onPostExecute ends with count 0 and the failure toast.
            if(allTasksFinished())
                return Boolean.valueOf(true);
            Utils.sleep(500L);
        } while(true);
    }

    /**
     * An empty list counts as all finished.
     */
    private boolean allTasksFinished()
    {
        for(int i = 0; i < activity.pendingItems.size(); i++)
            if(((SharePlatformTask)activity.pendingItems.get(i)).getStatus() != android.os.AsyncTask.Status.FINISHED)
                return false;

        return true;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean sent = (Boolean)result;
        super.onPostExecute(sent);
        // The dialog is dismissed and running cleared before any early return.
        activity.progressDialog.dismiss();
        running = false;
        if(!sent.booleanValue())
        {
            // 0 is Toast.LENGTH_SHORT; the string resource is the same one used below for a failed
            // platform.
            Toast.makeText(activity.getApplicationContext(), 0x7f0a0029, 0).show();
            return;
        }
        // Builds one line per platform, its label followed by the success or failure string, while
        // count drops by one for each failure; three tasks with one failure leave count at 2.
        StringBuffer buffer = new StringBuffer();
        int count = activity.pendingItems.size();
        for(int i = 0; i < activity.pendingItems.size(); i++)
        {
        	SharePlatformTask task = (SharePlatformTask)activity.pendingItems.get(i);
        	SharePlatform platform = SharePlatform.getPlatform(activity, task.getType());
            boolean success = task.isSuccess();
            int label;
            if(!success)
            {
                count--;
                label = 0x7f0a0029;
            } else
            {
                label = 0x7f0a0028;
            }
            buffer.append(platform.getLabel());
            buffer.append(activity.getString(label));
            if(i != activity.pendingItems.size() - 1)
                buffer.append("\n");
        }
        // Logged once for every share that got this far, whether or not any platform succeeded.
        MobclickAgent.onEvent(activity, "share_success_count");
        if(count == 0)
        {
            Toast.makeText(activity.getApplicationContext(), 0x7f0a0029, 0).show();
            return;
        }
        // If every platform succeeded, shows a toast and closes the activity one second later; for
        // a mix, shows every platform's line in a ChoiceDialog whose button handler does nothing.
        if(count == activity.pendingItems.size())
        {
            Toast.makeText(activity.getApplicationContext(), 0x7f0a0028, 0).show();
            activity.handler.postDelayed(new FinishActivityRunnable(this), 1000L);
            return;
        } else
        {
            ChoiceDialog dialog = new ChoiceDialog(activity);
            dialog.setMessage(buffer.toString());
            dialog.setPositiveButton(0x7f02008b, new EmptyClickListener(this));
            dialog.show();
            return;
        }
    }

    /**
     * Read by UploadCancelListener to decide whether cancelling applies.
     */
    boolean running;
    final ShareV2Activity activity;
}
