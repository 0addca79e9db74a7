/*
 * Runs queued Runnables one at a time, first in first out, on a thread started by start; addTask
 * wakes that thread when it is idle and stop drops what is pending.
 */
package com.ei.engine.util;

import java.util.LinkedList;

public class TaskQueue implements Runnable {
	private LinkedList<Runnable> list;
	private boolean stop;
	
	public TaskQueue() {
		list = new LinkedList<Runnable>();
	}
	
	public void addTask(Runnable r) {
		synchronized (list) {
			list.addLast(r);
			list.notify();
		}
	}
	
	public void removeTask(Runnable r) {
        synchronized (list) {
			list.remove(r);
		}
	}
	
	/**
	 * Throws NoSuchElementException if the queue is empty.
	 */
	public void removeLastTask() {
        synchronized (list) {
			list.removeLast();
		}
	}
	
	/**
	 * Each call starts another thread on the same list, so a second call makes tasks run in
	 * parallel.
	 */
	public void start() {
		new Thread(this).start();
	}
	
	public void stop() {
		// A task already running finishes before the loop exits.
		stop = true;
		synchronized (list) {
			list.clear();
			list.notify();
		}
	}
	
	@Override
	public void run() {
		while (!stop) {
			Runnable r;
			synchronized (list) {
				if (list.size() == 0) {
					Utils.wait(list);
				}
				// the list may still be empty after stop() or a spurious wakeup
				r = list.isEmpty() ? null : list.removeFirst();
			}
			// Runs outside the lock, so addTask is not blocked by a long task.
			if (r != null) {
				r.run();
			}
		}
	}
}
