/*
 * Runs one background worker that takes tasks from a list and runs prepare and process off the
 * main thread. It then hands the result to TaskHandler and blocks until that callback has run.
 * Adding a task discards any that are still pending, so only the newest waits to run. start must
 * be called once to launch the worker, and stop ends it after any task in progress completes.
 */
package com.ei.hdrphoto.cache;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

import java.util.LinkedList;

/**
 * Manages a queue of {@link Task}s to run in another thread.
 */
public class TaskQueue implements Runnable {
    
    static final String TAG = TaskQueue.class.getSimpleName();
    
    private LinkedList<Task> tasks;
    /**
     * Set by the worker just before it waits on tasks, so addTask and stop notify only when the
     * worker is actually waiting.
     */
    private boolean waiting;
    private boolean stopped;
    private Thread worker;
    /**
     * A Handler built with no Looper argument binds to the constructing thread, so the queue must
     * be created on a Looper thread, and callbacks run there.
     */
    private Handler handler = new TaskHandler(this);
    Object eventLock = new Object();

    /**
     * Creates a task queue.
     */
    public TaskQueue() {
        this.tasks = new LinkedList<Task>();
    }

    /**
     * Replaces any pending tasks with the given one and wakes the worker if it is waiting.
     * @param task to add
     */
    public final void addTask(Task task) {
    	LogUtil.debug(TAG, "addTask size:" + tasks.size());
        synchronized (tasks) {
        	// Pending tasks are dropped rather than queued: if A is pending and B is added, only B
        	// runs; a task already removed by the worker still finishes.
        	tasks.clear();
        	
            tasks.addLast(task);
            LogUtil.debug(TAG, "synchronized addTask size:" + tasks.size());
            if (waiting) {
                tasks.notify();
                waiting = false;
            }
        }
    }
    
    public final void start() {
        LogUtil.debug(TAG, "start");
    	worker = new Thread(this, "taskQueue");
    	worker.start();
	}
    
    public final void stop() {
        // Set before taking the lock, so a woken worker sees an empty list, skips the task step
        // and exits the loop on its next check.
        stopped = true;
        synchronized (tasks) {
			tasks.clear();
			if (waiting) {
				tasks.notify();
				waiting = false;
			}
        }
    }
    /**
     * Keeps completing tasks if there is any. Waits otherwise.
     */
    public void run() {
    	LogUtil.debug(TAG, "taskQueue thread runing....thread name:"+Thread.currentThread().getName());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!stopped) {
            Task task = null;
            synchronized (tasks) {
            	LogUtil.debug(TAG, "synchronized run list:"+tasks.size());
                // The size is checked again after waking because stop also wakes the worker with
                // an empty list.
                if (0 == tasks.size()) {
                    waiting = true;
                    Utils.wait(tasks);
                }
                LogUtil.debug(TAG, "synchronized run task size:"+tasks.size());
                if (tasks.size() > 0){
                    task = tasks.removeFirst();
                }
            }
            
            if (task != null) {
                try {
                	Bitmap bitmap = task.prepare();
                	Bitmap result = task.process(bitmap);
                	// A null result counts as a cancellation: the prepared bitmap is recycled and
                	// onCancel is called instead of onResult.
                	if(result != null)
                	{
                		synchronized (eventLock) {
							Message msg = handler.obtainMessage(1);
							msg.obj = result;
							Bundle bundle = new Bundle();
							bundle.putSerializable("task", task);
							msg.setData(bundle);
							msg.sendToTarget();
							// The lock is held from sending until this wait, so the worker does
							// not start the next task until the main-thread callback has finished.
							Utils.wait(eventLock);
						}
                	}
                	else
                	{
                	    synchronized (eventLock) {
							bitmap.recycle();
							Message msg = handler.obtainMessage(2);
							Bundle bundle = new Bundle();
							bundle.putSerializable("task", task);
							msg.setData(bundle);
							msg.sendToTarget();
							Utils.wait(eventLock);
						}
                	}
                } catch (Exception e) {
                    // A failure in prepare, process or messaging is printed, and the loop
                    // continues with the next task.
                    e.printStackTrace();
                }
            }
            LogUtil.debug(TAG, "WAITING....");
        }
    }

}
