/*
 * Runs a task once on a shared pool. execute() marks the task RUNNING, calls onPreExecute on the
 * calling thread, stores the arguments in the WorkerCallable and submits the wrapping TaskFuture
 * to the static executor. When the future completes, TaskFuture posts a TaskResult to the static
 * ResultHandler. On the main thread, that handler either calls onPostExecute and sets FINISHED, or
 * runs the cancel hook. status is volatile because the calling thread and the main thread both
 * write it.
 */
package com.ei.hdrphoto;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<Params, Progress, Result> {
	
	static final String TAG = BackgroundTask.class.getSimpleName();
	
	/**
	 * Holds at most 10 waiting jobs. With none finishing, jobs 1–4 start core threads and 5–14
	 * queue. Jobs 15–20 add threads up to 10, and job 21 hits the discard policy.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
	private static final ThreadFactory threadFactory
      = new BackgroundThreadFactory();
	private static final ThreadPoolExecutor.DiscardOldestPolicy rejectPolicy
			 = new LoggingDiscardPolicy();
	
	private static final ThreadPoolExecutor executor;
	
	static final ResultHandler resultHandler = new ResultHandler();
	
	static {
		// Threads above the 4 core threads end after 5 idle seconds.
		executor = new ThreadPoolExecutor(4, 10, 5, TimeUnit.SECONDS, workQueue, threadFactory, rejectPolicy);
	}
	
	volatile TaskStatus status = TaskStatus.PENDING;
	
	private final TaskCallable<Params, Result> worker = new WorkerCallable(this);
	
    final FutureTask<Result> future = new TaskFuture(this, (Callable<Result>) worker);
	
	public final boolean cancel() {
		return future.cancel(true);
	}
	
	protected void onPreExecute() { // override
	}
	
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		// The cached table maps the status to 1 for pending, 2 for running and 3 for finished, so
		// only a pending task may start.
		switch(getStatusOrdinals()[status.ordinal()]) {
		case 1:
			break;
		case 2:
			throw new IllegalStateException("Cannot execute task: the task is already running.");
		case 3:
			throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
		default:
		}		
		this.status = TaskStatus.RUNNING;
		this.onPreExecute();
		
		// The arguments must be stored before the future is submitted, because the pool thread
		// reads them in call().
		this.worker.args = params;
		executor.execute(future);
		
		return this;
	}
	
	protected abstract Result doInBackground(Params... params);
	
	protected void onPostExecute(Result result) { // override
	}
	
	protected static void onProgressUpdate() { // override
	}
	
	protected static void onCancelledHook() {
	}	
	
	/**
	 * Filled lazily on the first execute. Concurrent fills build identical tables.
	 */
	private static int[] statusOrdinalCache;
	
	/**
	 * 获取每个状态的ordinal()实例
	 * @return 状态数组
	 */
	private static int[] getStatusOrdinals() {
		int[] ordinals;		
		if (statusOrdinalCache != null) {
			ordinals = statusOrdinalCache;			
		} else {
			ordinals = new int[TaskStatus.values().length];
			try {
				ordinals[TaskStatus.FINISHED.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ordinals[TaskStatus.PENDING.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ordinals[TaskStatus.RUNNING.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
			}
			statusOrdinalCache = ordinals;
		}

		return ordinals;
	}
}
