/*
 * An ImageView that holds a stack of TextSticker overlays. When showBase is false it draws only
 * the stickers in list order, so the last one is on top, and when true it draws only the image. In
 * select mode touches go to the stickers from top to bottom, and one that accepts a DOWN moves to
 * the top. It reports selection and the end of editing to a ThumbnailStripPanel and returns scaled
 * sticker images by index through PasteImageCallback.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils.PasteImageCallback;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.crop.ThumbnailStripPanel;

import java.util.HashMap;
import java.util.LinkedList;

public class TextImageView extends ImageView implements PasteImageCallback {

	private static final String TAG = TextImageView.class.getSimpleName();
	/**
	 * List order is the drawing order, with the last item on top and first to get touches.
	 */
	private LinkedList<TextSticker> textItems;
	private PaintFlagsDrawFilter drawFilter;
	private Context context;
	private boolean showBase;
	/**
	 * Deselected and cleared when select mode is turned off, and set to null by clearItems.
	 */
	public TextSticker selectedItem;
	private boolean selectMode;
	private ThumbnailStripPanel listener;

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		this.context = context;
		textItems = new LinkedList<TextSticker>();
	}

	public final void addTextItem(int font) {
		TextSticker textItem = new TextSticker(this, context, font);
		LogUtil.debug(TAG, "addTextItem:" + font);
		textItems.add(textItem);
		postInvalidate();
	}

	public final void removeTextItem(TextSticker item) {
		textItems.remove(item);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		// The two modes are exclusive, so stickers and base image are never drawn in the same
		// pass.
		if (!showBase) {
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			for (TextSticker textItem : textItems)
				textItem.draw(canvas);
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (selectMode) {
			int n = textItems.size();

			// The walk runs from the top item down, and the first sticker that consumes the event
			// wins.
			for (int i = n - 1; i >= 0; i--) {
				TextSticker textItem = textItems.get(i);
				if (textItem.onTouchEvent(event)) {
					// Only on DOWN and only when the item is not already last is it moved to the
					// end, so it draws on top and gets later touches first.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& i != n - 1) {
						// 将选中项调整到前端
						TextSticker item = textItems.remove(i);
						textItems.addLast(item);
					}
					postInvalidate();
					return true;
				}
			}
			// Returning false when no sticker consumes a DOWN means the rest of that gesture is
			// not delivered here.
			return false;
		} else
			return super.onTouchEvent(event);
	}

	public final TextSticker getSelectedItem() {
		return selectedItem;
	}

	public final void updateItems(boolean changed, float degree, int width,
			int height, RectF bounds) {
		for (TextSticker textItem : textItems)
			textItem.rotateLayout(changed, degree, width, height, bounds);
	}

	public final void setItemsEditable(boolean enabled) {
		for (TextSticker item : textItems) {
			item.flip(enabled);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	public final void setShowBase(boolean flag) {
		showBase = flag;
	}

	public final void setSelectMode(boolean flag) {
		// Turning select mode off deselects the current sticker, tells the listener editing ended,
		// and redraws.
		if (!flag) {
			System.out.println("selectedItem:" + selectedItem);
			if (selectedItem != null) {
				selectedItem.deselect();
				notifyEditEnd();
				selectedItem = null;
				postInvalidate();
			}
		}
		selectMode = flag;
	}

	/**
	 * Does not redraw or notify the listener.
	 */
	public final void clearItems() {
		selectedItem = null;
		textItems.clear();
	}

	public final int getItemCount() {
		return textItems.size();
	}

	/**
	 * n must be a valid index into the stacking order.
	 */
	public final Point getItemPoint(int n, int dstWidth, int dstHeight) {
		TextSticker item = textItems.get(n);
		return item.getScaledPosition(dstWidth, dstHeight);
	}

	public final void setListener(ThumbnailStripPanel listener) {
		this.listener = listener;
	}

	public final void notifyItemSelected(int position) {
		if (listener != null)
			listener.selectItem(position);
	}

	public final void notifyEditEnd() {
		if (listener != null)
			listener.clearSelection();
	}

	/**
	 * 增加文字
	 */
	public final void applyParams(HashMap<String, Object> map) {
		// The picture is marked unsaved even when no sticker is selected.
		App.pictureInfo.setIsSaved(false);
		if (selectedItem != null)
			selectedItem.appendText(map);
	}

	/**
	 * 设置字体，字号，颜色
	 */
	public final void applyOptions(HashMap<String, Object> map) {
		App.pictureInfo.setIsSaved(false);
		if (selectedItem != null)
			selectedItem.onKeyEvent(map);
	}

	@Override
	public int getImage(int width, int height, int position) {
		// position indexes the stacking order, so it changes when a touched sticker is moved to
		// the top.
		return textItems.get(position).getScaledImageId(width, height);
	}

}
