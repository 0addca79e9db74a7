package com.ei.hdrphoto.collage;

/**
 * Runs again every 60 ms until the child's window x-position stops changing, then re-arms the
 * touch guard so the next touch starts a new sync; the last scroll x is saved for the panel in use.
 */
final class ScrollSyncTask implements Runnable
{
	final BackgroundSelectView owner;

	ScrollSyncTask(BackgroundSelectView backgroundSelectView)
	{
		this.owner = backgroundSelectView;
	}

	@Override
	public final void run()
	{
		owner.scrollView.getChildAt(0).getLocationInWindow(owner.location);

		final int scrollX = owner.scrollView.getScrollX();
		final int offset = owner.location[0];
		// A change in position means the scroll is still moving, so the task runs again rather
		// than re-arming the touch guard now.
		if (owner.scrollOffset != offset)
		{
			owner.scrollOffset = offset;
			CollageActivity.instance.getUiHandler().postDelayed(this, 60L);
		}
		else
		{
			BackgroundSelectView.resetAnimating(owner);
		}

		switch (owner.panelIndex)
		{
		case 1:
			owner.frameScrollX = scrollX;
			break;
		default:
			owner.backgroundScrollX = scrollX;
			break;
		}
	}
}
