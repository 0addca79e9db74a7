/*
 * Polls isCompleted about every 10 ms on a background AsyncTask started in the constructor, then
 * calls onCompleted on the UI thread.
 */
package com.ei.engine.util;

import android.os.AsyncTask;

/**
 * 继承时，需要有一个已经启动的异步线程
 * 本类用于检测异步线程的结束
 *
 */
public abstract class AsyncWait {
	
	public AsyncWait() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... p) {
				while (!isCompleted()){
					Utils.sleep(10L);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				onCompleted();
			}
		}.execute();
	}
	
	protected abstract boolean isCompleted();
	
	protected abstract void onCompleted();
}
