package com.ei.hdrphoto.collage;

/**
 * Runs again every 60 ms until the child's window x-position stops changing, then selects the
 * view; the last scroll x is saved for the panel in use.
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
		// than selecting the view now.
		if (owner.scrollOffset != offset)
		{
			owner.scrollOffset = offset;
			CollageActivity.instance.getUiHandler().postDelayed(this, 60L);
		}
		else
		{
			owner.setSelectedView();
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
