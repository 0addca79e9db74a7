/*
 * Handles clicks on the template, stitch and free tabs of a CollageView. A click first closes an
 * open background panel, selects only the clicked tab, and hides the tip panel and arrow. Only
 * when the chosen mode differs from the current one does it switch the activity tabs, the
 * background button icon and the view's mode, and mark the collage unsaved. Any label left in
 * lastEvent is then sent as an analytics event and cleared. A click that changes no mode therefore
 * sends nothing unless a label was already pending.
 */
package com.ei.hdrphoto.collage;

import android.view.View;

import com.ei.hdrphoto.R;
import com.umeng.analytics.MobclickAgent;

final class CollageTabListener implements View.OnClickListener {
	final CollageView collageView;

	private CollageTabListener(CollageView collageView) {
		this.collageView = collageView;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards the view.
	 */
	CollageTabListener(CollageView collageView, byte b) {
		this(collageView);
	}

	@Override
	public final void onClick(View view) {
		if(collageView.backgroundButton.isSelected()) {
			collageView.activity.hideBottomView();
			collageView.backgroundButton.setSelected(false);
		}
		if(view == collageView.tabTemplate) {
			collageView.tabTemplate.setSelected(true);
			collageView.tabStitch.setSelected(false);
			collageView.tabFree.setSelected(false);
		} else{
			if(view == collageView.tabStitch) {
				collageView.tabStitch.setSelected(true);
				collageView.tabTemplate.setSelected(false);
				collageView.tabFree.setSelected(false);
			} else {
				collageView.tabFree.setSelected(true);
				collageView.tabTemplate.setSelected(false);
				collageView.tabStitch.setSelected(false);
			}
		}

		collageView.tipPanel.setVisibility(View.INVISIBLE);
		collageView.topArrowView.setVisibility(View.INVISIBLE);

		if(view == collageView.tabTemplate || view == collageView.tabStitch) {
			// collageType 0 is template and 1 is stitch, so clicking the current tab only updates
			// the highlighting above.
			if(view == collageView.tabTemplate && collageView.collageType != 0 ||
					view == collageView.tabStitch && collageView.collageType != 1) {
				collageView.activity.showTabs();
				if(view == collageView.tabTemplate) {
					collageView.backgroundButton.setImageResource(R.drawable.control);
					collageView.lastEvent = "telmplate";
				} else {
					collageView.backgroundButton.setImageResource(R.drawable.control2);
					collageView.lastEvent = "free";
					collageView.hideSelectionFrame();
				}

				CollageActivity.setLocked(false);
				CollageActivity.setLocked(true);
				collageView.setCollageType(view);
				CollageView.markUnsaved();
			}
		} else if(view == collageView.tabFree) {
			// Free mode is entered only when the free view is not already showing and collageType
			// is not 2.
			if(collageView.freeView.getVisibility() != View.VISIBLE &&
					collageView.collageType != 2) {
				collageView.activity.hideTabs();
				collageView.backgroundButton.setImageResource(R.drawable.control);
				collageView.lastEvent = "stitching";
				collageView.hideSelectionFrame();
				CollageActivity.setLocked(false);
				CollageActivity.setLocked(true);
				collageView.setFreeMode();
				CollageView.markUnsaved();
			}
		}

		if(!"".equals(collageView.lastEvent)) {
			MobclickAgent.onEvent(collageView.getContext(), "collage_funtion_count", collageView.lastEvent);
			collageView.lastEvent = "";
		}
	}
}
