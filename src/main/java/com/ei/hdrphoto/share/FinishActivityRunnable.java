/*
 * Closes the share screen when run; ShareTask posts it with a one-second delay after every
 * platform reports success.
 */
package com.ei.hdrphoto.share;

final class FinishActivityRunnable
    implements Runnable
{

    FinishActivityRunnable(ShareTask sharetask)
    {
        shareTask = sharetask;
    }

    @Override
    public final void run()
    {
        shareTask.activity.finish();
    }

    final ShareTask shareTask;
}
