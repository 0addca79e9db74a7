/*
 * Paints the owner's stickers in list order, so later ones land on top, and offers touches to them
 * from the last one down.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.widget.ImageView;

final class CollageDrawView extends ImageView
{
	final CollageLayoutView owner;

	public CollageDrawView(CollageLayoutView owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		// Flag value 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, smoothing the scaled and
		// rotated bitmaps.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
		for (PhotoSticker sticker : owner.itemList)
			sticker.draw(canvas);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent)
	{
		if (!CollageActivity.editing)
		{
			int size = owner.itemList.size();
			for (int i = size - 1; i >= 0; --i)
				if (owner.itemList.get(i).handleTouch(motionEvent))
				{
					// Only a press on a sticker not already last moves it to the end, drawing it
					// on top, and marks the collage unsaved.
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && i != size - 1)
					{
						owner.itemList.addLast(owner.itemList.remove(i));
						owner.controller.markUnsaved();
					}
					postInvalidate();
					return true;
				}
			return false;
		}
		else
		{
			owner.controller.resetBackground();
			return false;
		}
	}
}
