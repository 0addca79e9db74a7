/*
 * Turns TaskResult messages from TaskFuture into BackgroundTask callbacks. what 1 delivers a
 * result, 2 a progress update and 3 a cancellation.
 */
package com.ei.hdrphoto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ResultHandler extends Handler {
	// Results are delivered on the main thread, whichever thread first loads BackgroundTask.
	ResultHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message message) {
		TaskResult result;
		Object results;
		result = (TaskResult) message.obj;
		switch (message.what) {
		case 1:
			BackgroundTask<Object, Object, Object> bt = result.owner;
			results = null;
			// A cancelled task gets onPostExecute with null instead of its result. In both cases
			// it then becomes FINISHED.
			if(bt.future.isCancelled())
				results = null;
			else
				 results = result.results[0];
			 bt.onPostExecute(results);
			 bt.status = TaskStatus.FINISHED;
			 break;
		case 2:
			result.owner.onProgressUpdate();
			break;
		case 3:
			result.owner.onCancelledHook();
			break;
		default:
			break;
		}
		
	}
}
