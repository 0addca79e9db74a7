/*
 * Handles clicks on the crop ratio buttons. Each recognised button sets a fixed ratio on the crop
 * view, and the selection highlight moves from the previously stored view to the clicked one.
 */
package com.ei.hdrphoto.crop;

import android.view.View;

final class ZoomClickListener
implements View.OnClickListener
{
	final CropPanel owner;

	ZoomClickListener(CropPanel ref)
	{
		this.owner = ref;
	}

	public final void onClick(View view) {
		// Clicking the view already stored in unusedView does nothing. A view matching none of the
		// buttons is still selected and stored, but leaves the ratio unchanged.
		if (this.owner.unusedView != view) {
			if (view == this.owner.cropButton1)
				this.owner.cropView.setRatio(0.999F);
			else if (view == this.owner.cropButton10)
				this.owner.cropView.setRatio(1.2F);
			else if (view == this.owner.cropButton8)
				this.owner.cropView.setRatio(1.3636364F);
			else if (view == this.owner.cropButton2)
				this.owner.cropView.setRatio(1.0F);
			else if (view == this.owner.cropButton5)
				this.owner.cropView.setRatio(1.5F);
			else if (view == this.owner.cropButton7)
				this.owner.cropView.setRatio(1.3333334F);
			else if (view == this.owner.cropButton6)
				this.owner.cropView.setRatio(0.6666667F);
			else if (view == this.owner.cropButton4)
				this.owner.cropView.setRatio(1.6666666F);
			else if (view == this.owner.cropButton11)
				this.owner.cropView.setRatio(0.71428573F);
			else if (view == this.owner.cropButton3)
				this.owner.cropView.setRatio(1.4F);
			else if (view == this.owner.cropButton9) {
				this.owner.cropView.setRatio(0.8F);
			}
			if (this.owner.unusedView != null) {
				this.owner.unusedView.setSelected(false);
			}
			if (view != null) {
				view.setSelected(true);
			}
			this.owner.unusedView = view;
		}
	}
}
