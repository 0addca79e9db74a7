/*
 * An ImageView subclass that adds no behaviour; each constructor passes its arguments straight to
 * the matching ImageView constructor.
 */
package com.ei.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterImageView(Context context) {
		super(context);
	}

}
