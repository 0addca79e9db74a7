/*
 * Page-change listener that swaps the indicator image for one built for the selected page index.
 * Scroll callbacks do nothing.
 */
package com.ei.hdrphoto;

import android.support.v4.view.ViewPager;

/**
 * 界面滚动事件
 */
final class GuidePageListener implements
		ViewPager.OnPageChangeListener {

	final GuideActivity activity;

	GuidePageListener(GuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		activity.indicatorView.setImageDrawable(activity.createIndicator(index));
	}
};
