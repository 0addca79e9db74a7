/*
 * Runs when a swap animation ends. It moves the drag copy next to the source cell's new position,
 * shifts startTop and the scroll position by the same amount, and clears the swap state so
 * DragTouchListener can search for the next target.
 */
package com.ei.hdrphoto.collage;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.ei.engine.util.AnimationAdapter;

final class SwapAnimationListener extends AnimationAdapter {

	final DragTouchListener owner;

	SwapAnimationListener(DragTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);

		RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) owner.owner.dragView.getLayoutParams();
		RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) owner.owner.sourceView.getLayoutParams();

		// The copy lands an eighth of the source height below the source's top when the target was
		// below, and above it otherwise. For example, a source top of 320 and height 400 give 370.
		int temp = sourceParams.height / 8;
		if (!owner.owner.targetBelow) {
			temp = -temp;
		}

		int animation_offset = sourceParams.topMargin - dragParams.topMargin + temp;
		dragParams.topMargin = dragParams.topMargin + animation_offset;
		owner.owner.dragView.setLayoutParams(dragParams);
		owner.owner.startTop = owner.owner.startTop + animation_offset;

		owner.owner.scrollView.smoothScrollBy(0, animation_offset);
		owner.owner.swapping = false;
		owner.owner.targetIndex = -1;
		owner.owner.targetBelow = false;
	}
}
