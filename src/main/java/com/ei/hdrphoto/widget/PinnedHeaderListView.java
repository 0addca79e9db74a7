/*
 * List that draws an extra header view over its top rows. Its adapter must implement
 * ItemStateListener, and for the first visible row it decides whether the header is hidden, pinned
 * at the top, or pushed upward. The header is measured and laid out with the list, refreshed after
 * each layout and on updateHeader calls, and drawn after the rows so it appears above them.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
	private View header;
	private ItemStateListener adapter;

	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setPinnedHeader(View view) {
		header = view;
		if (header != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement
		// ItemStateListener.
		this.adapter = (ItemStateListener)adapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (header != null) {
			// Measured with the list's own specs and laid out at the top-left using those sizes.
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
			headerWidth = header.getMeasuredWidth();
			headerHeight = header.getMeasuredHeight();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (header != null) {
			header.layout(0, 0, headerWidth, headerHeight);
			updateHeader(getFirstVisiblePosition());
		}
	}
	
	public final void updateHeader(int firstVisibleItem) {
		if (header != null) {
			// 0 hides the header; 1 fills it for the row and places it at the top; 2 also fills it
			// and may slide it up. Any other value keeps the previous state.
			switch(adapter.getItemIndex(firstVisibleItem)) {
			case 0:
				headerVisible = false;
				break;
			case 1:
				adapter.setItemState(header, firstVisibleItem);
				if (header.getTop() != 0)
				    header.layout(0, 0, headerWidth, headerHeight);
				headerVisible = true;
				break;
			case 2:
				int secondTop = getChildAt(0).getBottom();
				int headerHeight = header.getHeight();
				int headerTop;
				// When the first row's bottom is above the header height, the header moves up by
				// the difference: a 40 px header with the row bottom at 25 gives headerTop = -15,
				// so it slides out with the row.
				if (secondTop < headerHeight) {
					headerTop = secondTop - headerHeight;
				} else {
					headerTop = 0;
				}
				adapter.setItemState(header, firstVisibleItem);
				if (header.getTop() != headerTop) {
					header.layout(0, headerTop, this.headerWidth, this.headerHeight + headerTop);
				}
				headerVisible = true;
				break;
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible && header != null) {
			// Drawn after super so it sits over the rows, and only while the last update left it
			// visible.
			drawChild(canvas, header, getDrawingTime());
		}
	}

}
