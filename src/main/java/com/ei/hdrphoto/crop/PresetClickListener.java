package com.ei.hdrphoto.crop;

import android.view.View;

final class PresetClickListener implements View.OnClickListener {
	
	final ShiftFragment panel;
	
	PresetClickListener(ShiftFragment panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		// Preset taps are ignored while the panel is locked.
		if ( panel.locked ) {
			return;
		}
		for (int i = 0; i < panel.buttons.length; i++) {
			if ( v != panel.buttons[i] ) {
				continue;
			}
			// Only a tap on one of the preset buttons gets past this loop; any other view leaves
			// the selection unchanged.
			panel.buttons[panel.selectedIndex].setSelected(false);
			panel.selectedIndex = i;
			
			//默认第一次，当前没有选择圆，则默认调用圆的处理
			if ( !panel.lineButton.isSelected() && !panel.roundButton.isSelected() ) {
				// Returns without applying the preset here; the round click handler calls
				// selectRadius with the new selectedIndex.
				panel.roundButton.performClick();
				return;
			}
			
			panel.shiftView.finishHide();
			panel.shiftView.scheduleHide();
			panel.selectRadius(i, false);
			break;
		}
	}
}
