/*
 * Runs on a pool thread: lowers the thread's priority, then calls the owner's doInBackground with
 * the stored args. The pooled thread keeps that priority after the call.
 */
package com.ei.hdrphoto;

import android.os.Process;

final class WorkerCallable extends TaskCallable {

	final BackgroundTask owner;
	
	WorkerCallable(BackgroundTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final Object call() {
		 // 设置线程优先级为后台运行，低于正常线程
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return owner.doInBackground(args);
	}
}
