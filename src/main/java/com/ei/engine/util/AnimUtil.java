/*
 * Builds view animations and steps a layout size change frame by frame on EISystem.handler.
 */
package com.ei.engine.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ei.engine.EISystem;

/**
 * 动画组件
 *
 */
public class AnimUtil {
	
	public static Animation moveAfterScale(float fromX,float toX,float fromY,float toY, 
			float fromScaleX,float toScaleX,float fromScaleY,float toScaleY,long duration,boolean fillAfter){
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation animationM = new TranslateAnimation(fromX,toX,fromY,toY);
		// Pivot type 1 with 0.5 scales about the view's center; the start offset equal to duration
		// makes the scale begin once the move has run.
		ScaleAnimation animationS = new ScaleAnimation(fromScaleX,toScaleX,fromScaleY,toScaleY,1,0.5f,1,0.5f);
		animationS.setStartOffset(duration);
		set.addAnimation(animationM);
		set.addAnimation(animationS);
		set.setDuration(duration);
		set.setFillAfter(fillAfter);
		return set;
	}
	
	public static Animation moveAndScale(float fromX,float toX,float fromY,float toY, 
			float fromScaleX,float toScaleX,float fromScaleY,float toScaleY,long duration,boolean fillAfter){
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation animationM = new TranslateAnimation(fromX,toX,fromY,toY);
		// Same parts as moveAfterScale but with no offset, so move and scale run together.
		ScaleAnimation animationS = new ScaleAnimation(fromScaleX,toScaleX,fromScaleY,toScaleY,1,0.5f,1,0.5f);
		set.addAnimation(animationM);
		set.addAnimation(animationS);
		set.setDuration(duration);
		set.setFillAfter(fillAfter);
		return set;
	}
	
	public static void relaMove(View view, int tox, int toy, final long duration) {
		
	}
	
	public static interface RelativeLayoutAnimation {
		public void onAnimationEnd();
	}
	
	/**
	 * 相对布局动画
	 * @param view
	 * @param tow
	 * @param toh
	 */
	public static void relaScale(final View view, final int tow, final int toh, final long duration) {
		// The view's layout params must be RelativeLayout.LayoutParams; they are captured here and
		// changed in place.
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		final int srcw = lp.width;
		final int srch = lp.height;
		final long start = System.currentTimeMillis();
		// Rates in pixels per millisecond. Example: width 100 to 200 over 500 ms gives 0.2, so at
		// 250 ms the width is 150.
		final float delw = (tow - srcw) * 1f / duration;
		final float delh = (toh - srch) * 1f / duration;
		EISystem.handler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				long spend = now - start;
				// Clamping keeps a late frame from going past the target size.
				spend = Math.min(duration, spend);
				lp.width = (int) (delw * spend) + srcw;
				lp.height = (int) (delh * spend) + srch;
				view.setLayoutParams(lp);
				// Reposts itself until the duration has passed, one step per post.
				if (spend < duration) {
					EISystem.handler.post(this);
				} else if (srcw != tow) {
					lp.width = tow;
					lp.height = toh;
					view.setLayoutParams(lp);
				}
			}
		});
	}
}
