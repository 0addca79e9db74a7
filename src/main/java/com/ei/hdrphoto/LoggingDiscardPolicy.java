/*
 * Rejection policy for BackgroundTask's pool. DiscardOldestPolicy drops the oldest queued job and
 * retries the new one, then the largest pool size reached is logged.
 */
package com.ei.hdrphoto;

import com.ei.engine.util.LogUtil;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 丢弃现有等待队列中的第一个任务，并尝试执行新任务
 */
final class LoggingDiscardPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {
	@Override
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		super.rejectedExecution(r, executor);
		LogUtil.debug(BackgroundTask.TAG, "handle rejectedExecution - Largest: " + executor.getLargestPoolSize());
	}
}
