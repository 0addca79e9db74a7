/*
 * Runs on the thread that created its TaskQueue and delivers each finished task's outcome there.
 * Message 1 carries a result bitmap for onResult, and message 2 signals onCancel. After either
 * callback it wakes the worker, which is blocked on the queue's eventLock.
 */
package com.ei.hdrphoto.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ei.engine.util.LogUtil;

final class TaskHandler extends Handler {

	final TaskQueue queue;

	TaskHandler(TaskQueue queue) {
		this.queue = queue;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1: {
			// The worker sends this message while holding eventLock and releases it only by
			// waiting. Entering this block therefore means the worker is already waiting, so the
			// notifyAll below cannot be missed.
			synchronized (queue.eventLock) {

				LogUtil.debug(TaskQueue.TAG, "Task runing finished...");
				Bitmap result = (Bitmap) msg.obj;
				Task task = (Task) msg.getData().getSerializable("task");

				if (task != null) {
					task.onResult(result); // 回调task
				}
				queue.eventLock.notifyAll(); // queue.eventLock继续运行
				LogUtil.debug(TaskQueue.TAG, "STARING....");
			}
			break;
		}
		case 2: {
			synchronized (queue.eventLock) {

				LogUtil.debug(TaskQueue.TAG, "Task runing canceled...");
				Task task = (Task) msg.getData().getSerializable("task");

				if (task != null) {
					task.onCancel(); // 回调task
				}
				queue.eventLock.notifyAll(); // queue.eventLock继续运行
				LogUtil.debug(TaskQueue.TAG, "STARING....");
			}
			break;
		}
		default:
			break;
		}
	}
}
