package com.ei.hdrphoto;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads "BackgroundTask #n"; they are daemons, so they never keep the process
 * alive.
 */
final class BackgroundThreadFactory implements ThreadFactory {
	/**
	 * Numbering starts at 1 and runs across every thread this factory makes. It is atomic because
	 * a pool may ask for threads from more than one thread at once.
	 */
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public final Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "BackgroundTask #" + count.getAndIncrement());
		// A daemon thread left running does not stop the process from exiting.
		thread.setDaemon(true);
		return thread;
	}
}
