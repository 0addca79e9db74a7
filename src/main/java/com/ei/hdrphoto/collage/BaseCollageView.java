/*
 * Inflates the collage base layout and cross-fades bitmaps on two stacked images. showBitmap puts
 * the bitmap shown last on the back image and fades it out while the new one fades in on the
 * front. Subclasses decide how cells and bitmaps are applied and keep them in the shared fields.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.engine.util.AnimationAdapter;
import com.ei.hdrphoto.R;

public abstract class BaseCollageView extends FrameLayout
{
	/**
	 * Starts null, so the first showBitmap hands the back image a null bitmap to fade out.
	 */
	protected Bitmap currentBitmap;
	protected FrameLayout frame;
	protected RelativeLayout container;
	protected ImageView frontImage;
	protected ImageView backImage;

	protected Animation fadeInAnimation;
	protected Animation fadeOutAnimation;

	protected Bitmap[] bitmaps;
	protected CellParams[] cells;

	public BaseCollageView(final Context context)
	{
		super(context);

		LayoutInflater.from(getContext())
			.inflate(R.layout.collage_photo_base, this, true);

		frontImage = (ImageView) findViewById(R.id.base_image_front);
		backImage = (ImageView) findViewById(R.id.base_image_back);

		container = (RelativeLayout) findViewById(R.id.base_layout);

		frame = (FrameLayout) findViewById(R.id.base_frame);

		fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		fadeOutAnimation
				.setAnimationListener(new AnimationAdapter.OnEndINVISIBLE(
						backImage));
	}

	public abstract void setCells(CellParams[] cells);

	public abstract void setBitmaps(Bitmap[] bitmaps);


	public final void showBitmap(Bitmap bmp)
	{
		// Made visible on every call so the outgoing bitmap stays in view while the fade-out runs.
		backImage.setVisibility(View.VISIBLE);
		backImage.setImageBitmap(currentBitmap);
		backImage.startAnimation(fadeOutAnimation);

		frontImage.setImageBitmap(bmp);
		frontImage.startAnimation(fadeInAnimation);
		// Updated only after the back image took the old value; doing it earlier would show the
		// new bitmap on both images.
		currentBitmap = bmp;
	}
}
