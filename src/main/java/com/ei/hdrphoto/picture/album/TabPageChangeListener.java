/*
 * Keeps the activity's two tab buttons in step with the ViewPager. Page 0 marks the first button
 * selected and the second not, and page 1 does the reverse. Scroll events are ignored, and any
 * other position leaves both buttons unchanged.
 */
package com.ei.hdrphoto.picture.album;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	final AlbumMainActivity activity;

	TabPageChangeListener(AlbumMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		switch (pos) {
		case 0:
			activity.firstTabButton.setSelected(true);
			activity.secondTabButton.setSelected(false);
			break;
		case 1:
			activity.firstTabButton.setSelected(false);
			activity.secondTabButton.setSelected(true);
			break;
		default:
			break;
		}
	}
}
