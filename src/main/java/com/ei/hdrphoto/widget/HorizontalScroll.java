/*
 * Declares a horizontal scrolling container that only passes its two inflation constructors
 * through to HorizontalScrollView and adds no behaviour of its own.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScroll extends HorizontalScrollView{

	public HorizontalScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
