/*
 * Callback contract through which a new path string is delivered.
 */
package com.ei.hdrphoto.picture.camera;

public interface OnPathChangedListener {
	
	void onPathChanged(String newPath);

}
