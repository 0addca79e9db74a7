/*
 * Helpers for Android views: drawing cache switching, layout size, the area an ImageView's image
 * covers, and tiled drawables from resources.
 */
package com.ei.engine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ei.engine.EISystem;

public class UIUtils {

	/**
	 * 递归设置view及其所有子view的DrawingCache
	 * @param v
	 * @param enable
	 */
	public static void setViewAndChildDrawingCacheEnabled(View v, boolean enable) {
		// Children are handled before their parent, depth first.
		if (v instanceof ViewGroup) {
			for (int i = 0, z = ((ViewGroup) v).getChildCount(); i < z; i++) {
				setViewAndChildDrawingCacheEnabled(((ViewGroup) v).getChildAt(i), enable);
			}
		}
		v.setDrawingCacheEnabled(enable);
	}

	public static void setViewLayoutSize(View v, int w, int h) {
		// Layout params must already be set, or this throws NullPointerException.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = w;
		lp.height = h;
		v.setLayoutParams(lp);
	}
	
	/**
	 * 坐标系在上面一层
	 * @param iv
	 * @return
	 */
	public static EIRectF getImageViewShowBounds(ImageView iv) {
		RectF rectF = new RectF();
		// Mapping an empty rect at the origin leaves left and right both at the matrix's x offset,
		// and top and bottom at its y offset.
		iv.getImageMatrix().mapRect(rectF);
		EIRectF rect = new EIRectF();
		rect.x = rectF.left;
		rect.y = rectF.top;
		// Taking the offset off both sides assumes the image is centered. Example: width 400 and x
		// offset 50 give w 300.
		rect.w = iv.getWidth() - rectF.left - rectF.right;
		rect.h = iv.getHeight() - rectF.top - rectF.bottom;
		return rect;
	}
	
	/**
	 * x取样
	 * @param resId
	 * @return
	 */
	public static BitmapDrawable createRepickXDrawable(int resId) {
		Bitmap b = BitmapFactory.decodeResource(EISystem.instance.getResources(), resId);
		BitmapDrawable dr = new BitmapDrawable(b);
		// Only x is tiled; y is left untiled.
		dr.setTileModeX(Shader.TileMode.REPEAT);
		return dr;
	}
	
	/**
	 * y取样
	 * @param resId
	 * @return
	 */
	public static BitmapDrawable createRepickYDrawable(int resId) {
		Bitmap b = BitmapFactory.decodeResource(EISystem.instance.getResources(), resId);
		BitmapDrawable dr = new BitmapDrawable(b);
		dr.setTileModeY(Shader.TileMode.REPEAT);
		return dr;
	}
	
	/**
	 * xy取样
	 * @param resId
	 * @return
	 */
	public static BitmapDrawable createRepickXYDrawable(int resId) {
		Bitmap b = BitmapFactory.decodeResource(EISystem.instance.getResources(), resId);
		BitmapDrawable dr = new BitmapDrawable(b);
		dr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return dr;
	}
}
