/*
 * Starts a cell drag on long press. It places a translucent copy of the pressed cell's bitmap over
 * that cell in the cell container, hides the cell, and stores its start position in the
 * CollageLayout fields that the touch listeners read.
 */
package com.ei.hdrphoto.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class CellLongClickListener implements View.OnLongClickListener {

	final CollageLayout owner;

	CellLongClickListener(CollageLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onLongClick(View v) {
		for (int i = 0; i < owner.cells.length; i++) {
			final int id = v.getId();
			// Cell ids equal their index in cells, as set in setBitmaps, so this picks out the
			// pressed cell.
			if (id == i) {
				owner.sourceView = owner.cells[i];
				owner.dragView = new ImageView(owner.getContext());
				owner.dragView.setImageBitmap(owner.bitmaps[i]);
				owner.dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The int form takes 0 to 255, so 150 makes the copy about 59% opaque.
				owner.dragView.setAlpha(150);
				owner.dragView.bringToFront();
				RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) owner.cells[i].getLayoutParams();
				int width = oldParams.width;
				int height = oldParams.height;
				int left = oldParams.leftMargin;
				int top = oldParams.topMargin;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.leftMargin = left;
				params.topMargin = top;
				owner.cellContainer.addView(owner.dragView, params);
				owner.cells[i].setVisibility(View.INVISIBLE);
				owner.dragging = true;
				owner.startTop = owner.cells[i].getTop();
				owner.startLeft = owner.cells[i].getLeft();
			}
		}
		// Returning false reports the long click as not consumed.
		return false;
	}
}
