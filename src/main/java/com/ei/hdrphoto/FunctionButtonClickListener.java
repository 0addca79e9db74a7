/*
 * Switches the active editing tool when a bottom function button is tapped, and does nothing if
 * that button is already checked. Otherwise the checked state moves to the tapped button, the
 * activity's overlays and slider are removed, and the old panel in activity.session is dropped. A
 * new panel, function id and header icon are then set for the tapped button. Button, panel and ids
 * all live on MainActivity, and the click ends by setting picture touch from the new panel and
 * logging analytics.
 */
package com.ei.hdrphoto;

import android.view.View;

import com.ei.hdrphoto.crop.CropPanel;
import com.ei.hdrphoto.crop.EditSliderPanel;
import com.ei.hdrphoto.crop.FrameMenu;
import com.ei.hdrphoto.crop.FxPanel;
import com.ei.hdrphoto.crop.OneTapPanel;
import com.ei.hdrphoto.crop.RotatePanel;
import com.ei.hdrphoto.crop.ShiftFragment;
import com.ei.hdrphoto.crop.ThumbnailStripPanel;
import com.ei.hdrphoto.widget.BottomStateButton;
import com.umeng.analytics.MobclickAgent;

final class FunctionButtonClickListener implements View.OnClickListener {
	final MainActivity activity;

	@Override
	public final void onClick(View viewId) {
		final BottomStateButton button = (BottomStateButton) viewId;
		if (!button.isChecked()) {
			if (button != null) {
				button.setChecked(true);
			}
			if (this.activity.bottomButtonEdit != null) {
				this.activity.bottomButtonEdit.setChecked(false);
			}
			// Remembers the tapped button so the next tap on another button can uncheck it.
			this.activity.bottomButtonEdit = button;
			this.activity.removeTopFill(null);
			this.activity.removePicTopFill(null);
			this.activity.removeSlider(null);
			// Stores the function id that was active before this tap, because the new id is set
			// further down; the analytics check below reads this previous value.
			this.activity.bottomState = this.activity.functionId;
			// A tag on the view is cleared and the old panel is left as is; with no tag, the old
			// panel, if any, gets setBusy before it is dropped.
			if (viewId.getTag() != null) {
				viewId.setTag(null);
			} else if (this.activity.session != null) {
				this.activity.session.setBusy();
			}
			this.activity.session = null;
			String s = "";
			this.activity.resetPictureView();
			// Each branch pairs one button with a function id, a panel and a header icon; for
			// example, bottomButtonCrop gives id 2 and a CropPanel.
			if (viewId == this.activity.bottomButtonFx) {
				this.activity.functionId = 6;
				this.activity.session = new EditSliderPanel(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_edit);
				s = "process_function_edit";
			} else if (viewId == this.activity.bottomButtonFocus) {
				this.activity.functionId = 3;
				this.activity.session = new RotatePanel(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_rotate);
				s = "process_function_rotate";
			} else if (viewId == this.activity.bottomButtonBorder) {
				this.activity.functionId = 4;
				this.activity.session = new FxPanel(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_effect);
				s = "process_function_fx";
			} else if (viewId == this.activity.bottomButtonShift) {
				this.activity.functionId = 5;
				this.activity.session = new FrameMenu(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_frame);
				s = "process_function_frame";
			} else if (viewId == this.activity.bottomButtonCrop) {
				this.activity.functionId = 2;
				this.activity.session = new CropPanel(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_crop);
				s = "process_function_crop";
			} else if (viewId == this.activity.bottomButtonRotate) {
				this.activity.functionId = 7;
				this.activity.session = new ShiftFragment(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_focus);
				s = "process_function_focuse";
			} else if (viewId == this.activity.bottomButtonDefault) {
				this.activity.functionId = 1;
				this.activity.session = new OneTapPanel(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_once);
				s = "process_function_onetap";
			} else if (viewId == this.activity.bottomButtonOther) {
				this.activity.functionId = 8;
				this.activity.session = new ThumbnailStripPanel(this.activity);
				this.activity.setHeaderIcon(R.drawable.title_txt_text);
				s = "process_function_text";
			}
			this.activity.textImageView.clearAnimation();
			// Picture touch is enabled or disabled from the new panel's isAvailable result.
			activity.pictureView.setTouchEnabled(this.activity.session.isAvailable());
			// Events are sent only when the previous function id was non-zero; the first such tap
			// also sends process_first_function and clears activity.enabled, so that event is sent
			// once.
			if (this.activity.bottomState != 0) {
				MobclickAgent.onEvent(this.activity, s);
				MobclickAgent.onEvent(this.activity, "process_function_count", s);
				if (activity.enabled) {
					MobclickAgent.onEvent(this.activity, "process_first_function", s);
					activity.enabled = false;
				}
			}
		}
	}

	private FunctionButtonClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	FunctionButtonClickListener(MainActivity activity, byte b) {
		this(activity);
	}
}
