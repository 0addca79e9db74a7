package com.ei.hdrphoto.share;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * Shows the full-size preview when its zoom-in starts and hides it when its zoom-out ends, then
 * lets the next tap animate again.
 */
final class PreviewAnimationListener extends AnimationAdapter
{
	final ShareV2Activity	activity;
	private final boolean	visible;
	
	PreviewAnimationListener(ShareV2Activity activity, boolean visible)
	{
		this.activity = activity;
		this.visible = visible;
	}
	
	@Override
	public final void onAnimationStart(Animation animation)
	{
		// Shown at the start so the zoom-in is seen from its first frame; hidden only at the end
		// so the zoom-out plays fully.
		if (visible)
		{
			activity.previewImage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		if (!visible)
		{
			activity.previewImage.setVisibility(View.INVISIBLE);
		}
		// Cleared for both directions; left true, the preview would not animate on later taps.
		activity.previewAnimating = false;
	}
}
