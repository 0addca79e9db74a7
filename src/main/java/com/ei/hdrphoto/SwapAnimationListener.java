/*
 * When the panel animation ends, posts a SwapViewsRunnable for the animated bottom view to the app
 * handler, deferring the swap until after the animation callback.
 */
package com.ei.hdrphoto;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * 第一次动画接口
 */
final class SwapAnimationListener extends AnimationAdapter {
	final MainActivity activity;
	private final View view; // 带动画的底部面板视图
	
	SwapAnimationListener(MainActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	/**
	 * 动画结束时调用
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		App.handler.post(new SwapViewsRunnable(this, view));
	}
}
