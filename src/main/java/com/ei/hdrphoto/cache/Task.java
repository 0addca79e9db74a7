package com.ei.hdrphoto.cache;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Task to complete in another thread.
 */
public interface Task extends Serializable {
	
	/**
	 * Called in worker thread to get a {@link Bitmap} to process.
	 * @return bitmap to process
	 */
    Bitmap prepare();
	
    /**
     * Called in worker thread to complete the main work of task.
     * @param bitmap to process
     * @return result of process
     */
	Bitmap process(Bitmap bitmap);
	
	/**
	 * Called in main thread to process the result.
	 * @param bitmap result of process
	 */
	void onResult(Bitmap bitmap);
	
	/**
     * Called in main thread when the task is cancelled.
     */
	void onCancel();
}
