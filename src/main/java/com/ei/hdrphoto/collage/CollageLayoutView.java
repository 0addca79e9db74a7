/*
 * Keeps one PhotoSticker per bitmap twice: items in the order given and itemList in drawing order,
 * which CollageDrawView reorders on touch. setBitmaps must run before setCells, since setCells
 * reads bitmaps and itemList by index. Cells are scaled to the view size, placed at once the first
 * time and animated on later changes.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.LinkedList;

public final class CollageLayoutView extends BaseCollageView
{
	LinkedList<PhotoSticker> itemList = new LinkedList<PhotoSticker>();

	private PhotoSticker[] items;

	private CollageDrawView canvasView;

	public CollageView controller;

	public CollageLayoutView(final Context context)
	{
		super(context);

		canvasView = new CollageDrawView(this, context);
		container.addView(canvasView,
				new RelativeLayout.LayoutParams(-1, -1));
	}

	@Override
	public final void setCells(CellParams[] newCells)
	{
		// once a landscape bitmap is met, the reduced factor stays for the rest
		float factor = 1;
		for (int i = 0; i < newCells.length; i++)
		{
			// Scales against a 248 by 308 reference; a 496 by 616 view gives min 2, so weight 1
			// yields size (1 + 2) * 2 = 6, or 5.4 once factor is 0.9.
			float min = Math.min(getWidth() / 248F, getHeight() / 308F);
			if (bitmaps[i].getWidth() >= bitmaps[i].getHeight())
			{
				factor = 0.9f;
			}

			float size = (newCells[i].weight + 2) * min * factor;
			float posX = newCells[i].offsetX * min;
			float posY = newCells[i].offsetY * min;
			float scale = newCells[i].scale * min;
			float angle = newCells[i].angle;

			// Comparing before cells is updated below tells the first call, or the same array
			// passed again, apart from a real change.
			if (cells == null || cells == newCells)
			{
				itemList.get(i).setTransform(size, posX, posY, scale, angle);
			}
			else
			{
				itemList.get(i).animateTo(size, posX, posY, scale, angle);
			}
		}

		PhotoSticker.selected = null;
		postInvalidate();

		cells = newCells;
	}

	@Override
	public final void setBitmaps(Bitmap[] bitmaps)
	{
		// A fresh array each time, so items keeps the bitmap order while itemList is cleared and
		// refilled.
		items = new PhotoSticker[bitmaps.length];
		itemList.clear();
		for (int i = 0; i < bitmaps.length; i++)
		{
			PhotoSticker item = new PhotoSticker(this);
			item.setBitmap(bitmaps[i]);
			itemList.add(item);
			items[i] = item;
		}

		this.bitmaps = bitmaps;
	}

	public final PhotoSticker[] getItems()
	{
		return items;
	}

	public final LinkedList<PhotoSticker> getItemList()
	{
		return itemList;
	}

	public final int getCanvasWidth()
	{
		return canvasView.getWidth();
	}

	public final int getCanvasHeight()
	{
		return canvasView.getHeight();
	}
}
