/*
 * Supplies the two pages of a ViewPager: page 0 is an AlbumPickerFragment and page 1 an
 * AlbumFragment, each created on first request and then reused. Both fragments get the activity's
 * action value as an int argument under the key "action", read when the fragment is built.
 */
package com.ei.hdrphoto.picture.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class AlbumPagerAdapter extends FragmentPagerAdapter {

	final AlbumMainActivity activity;

	private AlbumPickerFragment pageOneFragment;

	private AlbumFragment pageTwoFragment;

	public AlbumPagerAdapter(AlbumMainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int pos) {
		switch (pos) {
		case 0:
			// Built only once per adapter, so a later change to activity.action does not reach a
			// fragment that already exists.
			if (pageOneFragment == null) {
				final Bundle bundle = new Bundle();
				bundle.putInt("action", activity.action);

				pageOneFragment = new AlbumPickerFragment();
				pageOneFragment.setArguments(bundle);
			}
			return pageOneFragment;
		case 1:
			if (pageTwoFragment == null) {
				final Bundle bundle2 = new Bundle();
				bundle2.putInt("action", activity.action);

				pageTwoFragment = new AlbumFragment();
				pageTwoFragment.setArguments(bundle2);
			}
			return pageTwoFragment;
		default:
			// getCount returns 2, so only positions 0 and 1 are expected here.
			return null;
		}
	}
}
