/*
 * When the panel animation ends, posts a SecondSwapViewsRunnable to the app handler, so the view
 * swap runs after the animation callback returns.
 */
package com.ei.hdrphoto;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * 第二次动画接口
 */
final class SecondSwapAnimationListener extends AnimationAdapter {
	final MainActivity activity;
	private final View view;
	
	
	SecondSwapAnimationListener(MainActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	/**
	 * 动画结束时调用
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		App.handler.post(new SecondSwapViewsRunnable(this, view));
	}
}
