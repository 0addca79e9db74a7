/*
 * Provides the one-tap enhancement panel: four buttons pick a strength level, and process runs the
 * filter chain on a bitmap. The chain is OnceFilter at activity.onceParam (skipped at 0), then the
 * fx, shift and edit filters, each only when its parameters have changed. All of them write into
 * one destination image, which updateBitmapFromDst copies back at the end. Button clicks go to
 * OneTapClickListener, which reruns the same chain through ApplyFilterTask. The filter, level,
 * applied and selectedButton fields are shared with that listener and task.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftFilter;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.ShiftViewCenter;

public class OneTapPanel extends EditController {
	
	private static final String TAG3 = OneTapPanel.class.getSimpleName();

	private ImageButton btnNone;
	ImageButton btnLight, btnMedium, btnStrong;

	private View view;
	/**
	 * Created anew on each process call; ApplyFilterTask reuses the latest one.
	 */
	OnceFilter filter;
	int level;
	/**
	 * Set once the first-click analytics have been sent, so they fire once per panel.
	 */
	boolean applied;
	
	public OneTapPanel(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	protected final void onAttach(MainActivity mainActivity) {
		super.onAttach(mainActivity);

		this.view = LayoutInflater.from(mainActivity).inflate(R.layout.one_tap_panel, null);

		OneTapClickListener listener = new OneTapClickListener(this);
		btnStrong = (ImageButton) this.view.findViewById(R.id.btnStrong);
		btnStrong.setOnClickListener(listener);
		btnMedium = (ImageButton) this.view.findViewById(R.id.btnMedium);
		btnMedium.setOnClickListener(listener);
		btnLight = (ImageButton) this.view.findViewById(R.id.btnLight);
		btnLight.setOnClickListener(listener);
		btnNone = (ImageButton) this.view.findViewById(R.id.btnNone);
		btnNone.setOnClickListener(listener);

	}

	View selectedButton;

	@Override
	protected final void init() {
		super.init();
		// Restores the highlighted button from the saved level; any value other than 90, 50, 20 or
		// 0 leaves selectedButton as it was.
		switch (activity.onceParam) {
		case 90:
			this.selectedButton = this.btnStrong;
			break;
		case 50:
			this.selectedButton = this.btnMedium;
			break;
		case 20:
			this.selectedButton = this.btnLight;
			break;
		case 0:
			this.selectedButton = this.btnNone;
			break;
		}
		if (this.selectedButton != null) {
			this.selectedButton.setSelected(true);
		}
	}

	@Override
	protected final void buildPanel() {
		activity.showBottom(view);
	}

	@Override
	protected final void onFinished() {
	}

	@Override
	protected final void setBusy() {
		super.setBusy();
	}

	@Override
	public final Bitmap process(Bitmap bitmap) {
		try {
			super.process(bitmap);
			Utils.markTime(new StringBuilder(String.valueOf(TAG3)).append("doFilter"
					+ ">>>>>>>>>").toString());
			filter = new OnceFilter(bitmap);
			int dstIplImage = this.filter.getDstIplImage();
			// busy is checked between stages, and process returns null as soon as it is set.
			if (busy)
				return null;
			if (activity.onceParam != 0) {
				this.filter.doFilter(activity.onceParam, false);
			}
			if (activity.fxParam.hasChanged()) {
				// The fx filter reads from a clone and writes into dstIplImage; the clone is
				// released right after.
				int i = Utils.cloneIplImage(dstIplImage);
				FxFilter.filter(i, dstIplImage, activity.fxParam.clone(), false);
				Utils.releaseIplImage(i);
			}
			if (busy)
				return null;
			if ((activity.shiftParam.hasChanged(true)) && (activity.shiftBounds != null)) {
				int i = ShiftFilter.doShiftStart(dstIplImage);
				ShiftFilter.filter(dstIplImage, ShiftViewCenter.scaleParam(activity.shiftParam, activity.shiftBounds), i);
				ShiftFilter.doShiftEnd(i);
			}
			if (busy)
				return null;
			if (activity.editParam.hasChanged()) {
				int i = Utils.cloneIplImage(dstIplImage);
				EditFilter.filter(i, dstIplImage, activity.editParam.clone());
				Utils.releaseIplImage(i);
			}
			if (busy)
				return null;
			this.filter.updateBitmapFromDst();
			Utils.markTime(new StringBuilder(String.valueOf(TAG3)).append("doFilter"
					+ ">>>>>>>>>").toString());
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			return null;
		}
		// Returns the same bitmap object that was passed in.
		return bitmap;
	}
}
