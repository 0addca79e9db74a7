/*
 * Completes a bottom-panel swap. It removes the current view from the container, keeps it as the
 * previous view, makes the animated view current and unlocks the panel.
 */
package com.ei.hdrphoto;

import android.view.View;

/**
 * 切换视图
 */
final class SecondSwapViewsRunnable implements Runnable {
	final SecondSwapAnimationListener owner;
	private final View view;
	
	SecondSwapViewsRunnable(SecondSwapAnimationListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	/**
	 * 1. 移除旧的顶层视图（即当前视图），使用新的顶层视图（即新切换过来的视图）
	 * 2. 设置面板的锁定状态为false
	 */
	@Override
	public final void run() {
		owner.activity.bottomContainer.removeView(owner.activity.currentBottomView);
		// Must run before currentBottomView is overwritten, or the old view would be lost.
		owner.activity.previousBottomView = owner.activity.currentBottomView;
		owner.activity.currentBottomView = view;
		owner.activity.setLocked(false);
	}
}
