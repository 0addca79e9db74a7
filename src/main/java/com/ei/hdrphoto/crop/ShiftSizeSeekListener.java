/*
 * Drives the shift size slider: it updates the percentage label and the outer radius, and keeps
 * the overlay shown while dragging.
 */
package com.ei.hdrphoto.crop;

import android.widget.SeekBar;

import com.ei.hdrphoto.widget.ShiftViewCenter;

final class ShiftSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final ShiftFragment panel;

	ShiftSizeSeekListener(ShiftFragment panel) {
		this.panel = panel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
		//若使用setProgress也需要进行文本框的更新
		int pro = (int)((float)progress / (float)seekBar.getMax() * 100.0F);
		// Example: max 200 and progress 50 give a label of 25.
		panel.sizeText.setText(String.valueOf(pro));
		
		// radius2 is radius1 plus radiusGap plus progress, so progress 0 gives the minimum gap.
		panel.shiftView.shiftParam.radius2 = 
				panel.shiftView.shiftParam.radius1 + progress + ShiftViewCenter.radiusGap;
		panel.shiftView.finishHide();
		panel.shiftView.postInvalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Hiding is scheduled only once the drag ends.
		panel.shiftView.scheduleHide();
		panel.shiftView.requestDraw();
	}

}
