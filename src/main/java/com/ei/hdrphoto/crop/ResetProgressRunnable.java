/*
 * Posted with a delay by ShiftTypeListener; it resets the size slider to 0 and its label to "0".
 */
package com.ei.hdrphoto.crop;

final class ResetProgressRunnable implements Runnable {
	
	final ShiftTypeListener listener;
	
	ResetProgressRunnable(final ShiftTypeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.panel.sizeSeekBar.setProgress(0);
		listener.panel.sizeText.setText("0");
	}
}
