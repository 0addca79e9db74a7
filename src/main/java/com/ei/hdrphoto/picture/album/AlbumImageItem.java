/*
 * An ImageView thumbnail that paints a nine-patch frame over its image, an HDR bar along the
 * bottom edge when highlighted, and a check mark in the bottom-right corner when checked. Each
 * setter stores its flag and calls invalidate, so onDraw repaints with the new state.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import com.ei.hdrphoto.R;

public class AlbumImageItem extends ImageView implements Checkable {
	
	public AlbumImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}
	
	public AlbumImageItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setFocusable(true);
	}
	
	/**
	 * Both flags start false, so a new item draws only its frame.
	 */
	private boolean highlighted = false;
	private boolean checked = false;
	
	
	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The frame is drawn after super.onDraw and stretched to the whole view, so it sits on top
		// of the image.
		NinePatchDrawable border = (NinePatchDrawable) getResources().getDrawable(R.drawable.album_item_frame);
		border.setBounds(0, 0, getWidth(), getHeight());
		border.draw(canvas);
		if (highlighted) {
			NinePatchDrawable bar = (NinePatchDrawable) getResources().getDrawable(R.drawable.pic_type_hdr);
			// The bar spans the full width at its intrinsic height; in a 100px-tall view with a
			// 20px bar, it covers rows 80 to 100.
			bar.setBounds(0, getHeight()-bar.getIntrinsicHeight(), getWidth(), getHeight());
			bar.draw(canvas);
		}
		if (checked) {
			Drawable check = getResources().getDrawable(R.drawable.checked);
			// The check mark keeps its intrinsic size, is anchored to the bottom-right corner, and
			// is drawn last, above the bar.
			check.setBounds(getWidth()-check.getIntrinsicWidth(), getHeight()-check.getIntrinsicHeight(), getWidth(), getHeight());
			check.draw(canvas);
		}
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		// Toggling goes through setChecked so the view is also redrawn.
		setChecked(!checked);
	}
}
