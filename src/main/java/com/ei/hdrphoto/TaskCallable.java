/*
 * Callable base whose args field execute() sets before the pool thread calls it.
 */
package com.ei.hdrphoto;

import java.util.concurrent.Callable;

abstract class TaskCallable<Params, Result> implements Callable<Result> {
	Params[] args;
}
