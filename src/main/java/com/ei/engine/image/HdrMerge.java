/*
 * Java front end to native HDR merging. The static init and free manage shared native state and
 * are called by EISystem at startup and exit. Each instance tags its native calls with its
 * hashCode, so stop targets the merge started by the same instance and finalize drops that id.
 */
package com.ei.engine.image;

public class HdrMerge {
	
	public static native void init();
	
	public static native void free();
	
	public void merge(String[] paths, String path, boolean align, boolean ghost, OnHdrMergeProgressListener listener) {
		merge(paths, path, align, ghost, listener, hashCode());
	}
	
	private static native void merge(String[] paths, String path, boolean align, boolean ghost, OnHdrMergeProgressListener listener, int id);
	
	public int merge(int[] addrs, boolean align, boolean ghost, OnHdrMergeProgressListener listener) {
		return merge2(addrs, align, ghost, listener, hashCode());
	}
	
	private static native int merge2(int[] addrs, boolean align, boolean ghost, OnHdrMergeProgressListener listener, int id);
	
	public void stop() {
		stop(hashCode());
	}
	
	private static native void stop(int id);
	
	private static native void removeId(int id);
	
	@Override
	protected void finalize() throws Throwable {
		removeId(hashCode());
		super.finalize();
	}
	
	public interface OnHdrMergeProgressListener {
		public void onProgress(int progress);
	}
}
