/*
 * Holds a loaded image's mutable status, count and scale; markFailed sets status to -2 and
 * resetCount sets count to 2, and neither field has any other setter.
 */
package com.ei.hdrphoto.cache;

/**
 * Image loading status.
 */
public final class ImageState {

    private int status;
    
	public final int getStatus() {
	    return status;
	}
	
	public final void markFailed()
	{
	    status = -2;
	}
	
	private int count;
	
	public final int getCount() {
	    return count;
	}
	
	public final void resetCount(){
	    count = 2;
	}

	private float scale;
    
	public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }
}
