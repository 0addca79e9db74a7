/*
 * Moves the drag copy vertically with the finger. When the copy reaches another cell, that cell
 * swaps top margins with the hidden source cell and slides into place. On release, control passes
 * to endDrag. Relies on CellLongClickListener having created dragView and set startTop.
 */
package com.ei.hdrphoto.collage;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

final class DragTouchListener implements View.OnTouchListener {

	final CollageLayout owner;

	DragTouchListener(CollageLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:

			// The drag starts partway through a gesture, so the first MOVE seen becomes the
			// reference point.
			if (owner.downX == -1) {
				owner.downX = event.getX();
				owner.downY = event.getY();
			}
			RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) owner.dragView.getLayoutParams();
			// For example, startTop 500, reference y 300 and current y 250 give a top of 450;
			// negative tops clamp to 0.
			int y = (int) (owner.startTop + event.getY() - owner.downY);
			dragParams.topMargin = y < 0 ? 0 : y;
			owner.dragView.setLayoutParams(dragParams);

			if (!owner.swapping) {
				owner.targetIndex = owner.findSwapTarget();
			}
			if (owner.targetIndex != -1 && !owner.swapping) {
				owner.swapping = true;

				RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) owner.sourceView.getLayoutParams();
				int sourceTop = sourceParams.topMargin;

				RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) owner.cells[owner.targetIndex].getLayoutParams();
				int targetTop = targetParams.topMargin;

				int offset = sourceTop - targetTop;
				owner.targetBelow = offset < 0;

				if (owner.targetBelow) {
					// The source moves to where the target's bottom was, and the target takes the
					// source's old top. For example, a source at 0 with height 400 and a target at
					// 420 with height 300 give source 320 and target 0, keeping the 20 px gap.
					sourceParams.topMargin = targetParams.height - sourceParams.height + targetTop;
					owner.sourceView.setLayoutParams(sourceParams);

					targetParams.topMargin = sourceTop;
					owner.cells[owner.targetIndex].setLayoutParams(targetParams);

					offset = -offset;
				} else {
					sourceParams.topMargin = targetTop;
					owner.sourceView.setLayoutParams(sourceParams);

					targetParams.topMargin = sourceParams.height - targetParams.height + sourceTop;
					owner.cells[owner.targetIndex].setLayoutParams(targetParams);

					// In both branches, offset is the target's old top minus its new top, so the
					// animation starts the target where it was.
					offset = sourceParams.topMargin - targetParams.topMargin;
				}

				TranslateAnimation swap = new TranslateAnimation(0, 0, offset, 0);
				swap.setDuration(300);
				swap.setInterpolator(new AccelerateDecelerateInterpolator());
				swap.setAnimationListener(new SwapAnimationListener(this));
				owner.cells[owner.targetIndex].startAnimation(swap);
			}
			owner.touched = true;
			break;
		case MotionEvent.ACTION_UP:

			owner.endDrag();
			break;
		}
		// Consuming every event stops the ScrollView from scrolling during the drag.
		return true;
	}
}
