/*
 * FutureTask that reports when a BackgroundTask completes. done() reads the outcome and posts it
 * to the shared ResultHandler: what 3 for a cancellation, otherwise what 1 with the single result.
 */
package com.ei.hdrphoto;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {
	
	final BackgroundTask owner;
	
	TaskFuture(BackgroundTask owner, Callable callable) {
		super(callable);
		this.owner = owner;
	}
	
	@Override
	protected final void done() {
		Object result = null;
		
		 try {
			 result = get();
		 } catch (InterruptedException e) {
			 // After an interrupt, result stays null and is still delivered as what 1.
			 Log.w(BackgroundTask.TAG, e);
		 } catch (ExecutionException e) {
			 // A failure in doInBackground is rethrown from done() on the pool thread, and no
			 // message is posted.
			 throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		 } catch (CancellationException e) {
			 BackgroundTask.resultHandler.obtainMessage(3, new TaskResult(owner, (Object[]) null)).sendToTarget();
			 return;
		 } catch (Throwable t) {
			 throw new RuntimeException("An error occured while executing doInBackground()", t);
		 }
		 BackgroundTask.resultHandler.obtainMessage(1, new TaskResult(owner, new Object[] { result })).sendToTarget();
	}
}
