/*
 * Message payload that pairs a BackgroundTask with its results; for cancellations the array is
 * null.
 */
package com.ei.hdrphoto;

final class TaskResult<Data> {
	final BackgroundTask owner;
	final Data[] results;
	
	TaskResult(BackgroundTask owner, Data... results) {
		this.owner = owner;
		this.results = results;
	}
}
