/*
 * Starts a drag of its GView on a long press when no drag or scale is under way, handing the
 * gesture handler the view, its bitmap and the last touch point, then dimming the view.
 */
package com.ei.hdrphoto.collage;

import android.view.View;

final class GViewLongClickListener implements View.OnLongClickListener
{
	final GView view;
	
	GViewLongClickListener(GView aView)
	{
		view = aView;
	}
	
	@Override
	public final boolean onLongClick(View aView)
	{
		//check if any gesture is already happening
		if(!view.dragging && !view.scaling)
		{
			view.cancelAllAnimations();
			
			view.gestureHandler.setDragView(view.getSelf());
			view.gestureHandler.setDragBitmap(view.getBitmap()); 
			view.gestureHandler.startDrag(view.lastX, view.lastY);
			
			view.getSelf().setAlpha(150);
			
			return true;
		}

		// Returning false leaves the long press unconsumed while another gesture runs.
		return false;
	}
}
