/*
 * Base for edit panels. The constructor calls onAttach and then init, which shows the title bar,
 * builds the panel and registers this controller as the activity's process listener. applyFilters
 * rebuilds the activity's thumbnail image from the source image through the once, effect and
 * fine-tune filters, each writing into a fresh clone. As a Task, prepare copies the edited bitmap
 * and process marks the activity as edited. onCancel clears that flag, and onResult clears it and
 * shows the result.
 */
package com.ei.hdrphoto;

import android.graphics.Bitmap;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.cache.Task;

public abstract class EditController implements Task {

	private static final String TAG = EditController.class.getSimpleName();

	public MainActivity activity;

	protected boolean busy = false;

	public EditController(MainActivity activity) {
		this.activity = activity;

		// onAttach and init run inside this constructor, before any subclass field initializers
		// run.
		this.onAttach(activity);
		this.init();
	}

	protected void onAttach(MainActivity activity) {
		// override
	}

	/**
	 * 1.显示特效顶视图
	 * 2.显示特效面板
	 * 3.设置链接
	 */
	protected void init() {
		this.showTitleBar();
		this.buildPanel();

		activity.setProcessListener(this);
	}

	protected final void showTitleBar() {
		activity.showTitle(activity.toolbarView);
	}

	protected void setBusy() {
		this.busy = true;
	}

	protected abstract void buildPanel();

	protected void onFinished() {
		// override
	}

	/**
	 * 1. 克隆当前的init image (sourceImage)
	 * 2. 应用组合的Once Filter
	 */
	public final void applyFilters() {
		// tempAddr is the image that feeds the next stage; it starts as the source image.
		int tempAddr = activity.sourceImageId;

		// 释放旧的预览镜像
		Utils.releaseIplImage(activity.thumbnailImageId);
		activity.thumbnailImageId = Utils.cloneIplImage(tempAddr);

		// 是否应用Once Filter
		if (activity.onceParam != 0) {
			// The once filter reads the source and writes into the fresh clone, which then feeds
			// the next stage.
			OnceFilter.filter(activity.sourceImageId, activity.thumbnailImageId, activity.onceParam);
			tempAddr = activity.thumbnailImageId;
		}

		// 应用特效过滤器
		if (activity.fxParam.hasChanged()) {
			int theAddr = Utils.cloneIplImage(tempAddr);

			FxFilter.filter(tempAddr, theAddr, activity.fxParam.clone(), false);

			// 回收旧缓存
			Utils.releaseIplImage(activity.thumbnailImageId);
			tempAddr = theAddr;
			activity.thumbnailImageId = theAddr;
		}

		// 应用微调过滤器
		if (activity.editParam.hasChanged()) {
			int theAddr = Utils.cloneIplImage(tempAddr);

			// Filters from the output of the last stage that ran, for example the source image
			// when neither earlier stage applied.
			EditFilter.filter(tempAddr, theAddr, activity.editParam.clone());

			// 回收旧缓存
			Utils.releaseIplImage(activity.thumbnailImageId);
			activity.thumbnailImageId = theAddr;
		}
	}

	@Override
	public final Bitmap prepare() {
		// Works on a mutable copy, so the activity's edited bitmap is not changed.
		Bitmap bitmap = activity.editedBitmap.copy(activity.editedBitmap.getConfig(), true);

		LogUtil.debug(TAG, "onPreExecute bitmap:" + bitmap);

		return bitmap;
	}

	@Override
	public Bitmap process(Bitmap waiting) {
		// Dummy
		activity.edited = true;

		return null;
	}

	@Override
	public final void onResult(Bitmap res) {
		LogUtil.debug(TAG, "onPostExecute :" + res);

		activity.thumbnail = res;
		activity.edited = false;
		activity.refreshPicture();
	}

	@Override
	public final void onCancel() {
		activity.edited = false;
	}

	/**
	 * 判断是否可用
	 */
	public boolean isAvailable() {
		return true;
	}
}
