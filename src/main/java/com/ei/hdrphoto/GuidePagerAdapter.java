/*
 * Pager adapter over the guide activity's prebuilt page views. Each view also serves as its own
 * key object, so isViewFromObject is a plain identity check.
 */
package com.ei.hdrphoto;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

final class GuidePagerAdapter extends PagerAdapter {

	final GuideActivity activity;
	
	GuidePagerAdapter(GuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The existing view from the list is added, not a new one, so destroyItem must remove that
		// same view before the page can be added again.
		View view = activity.pages.get(position);
		((ViewPager) container).addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(activity.pages.get(position));
	}
};
