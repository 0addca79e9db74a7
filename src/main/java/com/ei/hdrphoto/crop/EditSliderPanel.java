/*
 * Provides five adjustment buttons and a 0..200 seek bar that edit the activity's brightness,
 * contrast, strength, saturation and detail values. Choosing a button stores its type in
 * activity.editState. The seek bar is then animated to the stored value, with its listener
 * detached and the activity locked. When the user moves the bar, the value is written back and a
 * FilterTask starts. Synchronized pending and running flags allow one task at a time and make it
 * rerun if the slider moved meanwhile. process renders through the once, fx, shift and edit
 * filters and returns null whenever busy is set.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftFilter;
import com.ei.engine.util.AnimationAdapter;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.ShiftViewCenter;
import com.umeng.analytics.MobclickAgent;

public class EditSliderPanel extends EditController
implements View.OnClickListener
{
	private static final String TAG = EditSliderPanel.class.getSimpleName();
	private View panelView;
	private ImageButton brightnessButton;
	private ImageButton contrastButton;
	private ImageButton saturationButton;
	private ImageButton detailButton;
	private ImageButton strengthButton;
	View sliderPanel;
	SeekBar seekBar;
	TextView valueText;
	Animation showAnimation;
	Animation hideAnimation;
	private Animation enterAnimation;
	/**
	 * running means the slider changed while a FilterTask was active, so that task must filter
	 * again. pending means a FilterTask is active.
	 */
	private boolean running;
	private boolean pending;
	EditFilter filter;
	View selectedView;
	int selectedType;
	SliderChangeListener seekListener;

	public EditSliderPanel(MainActivity activity)
	{
		super(activity);
	}

	@Override
	protected final void onAttach(MainActivity activity) {
		super.onAttach(activity);

		this.panelView = LayoutInflater.from(activity).inflate(R.layout.edit_bottom, null);
		this.sliderPanel = LayoutInflater.from(activity).inflate(R.layout.edit_slider, null);

		this.sliderPanel.setOnClickListener(Utils.getEmptyOnClickListener());
		this.brightnessButton = ((ImageButton)this.panelView.findViewById(R.id.slider_brightness_button));
		this.brightnessButton.setOnClickListener(this);
		this.contrastButton = ((ImageButton)this.panelView.findViewById(R.id.slider_contrast_button));
		this.contrastButton.setOnClickListener(this);
		this.detailButton = ((ImageButton)this.panelView.findViewById(R.id.slider_detail_button));
		this.detailButton.setOnClickListener(this);
		this.saturationButton = ((ImageButton)this.panelView.findViewById(R.id.slider_saturation_button));
		this.saturationButton.setOnClickListener(this);
		this.strengthButton = ((ImageButton)this.panelView.findViewById(R.id.slider_strength_button));
		this.strengthButton.setOnClickListener(this);
		this.selectedType = this.activity.editState;
		this.activity.addSlider(this.sliderPanel);
		this.seekBar = ((SeekBar)this.sliderPanel.findViewById(R.id.slider_seekbar));
		this.valueText = ((TextView)this.sliderPanel.findViewById(R.id.slider_value_text));
		this.seekListener = new SliderChangeListener();
		this.seekBar.setOnSeekBarChangeListener(this.seekListener);
		// Progress 100 is the neutral point: for most types the stored and shown value is progress
		// minus 100, giving -100 to 100.
		this.seekBar.setMax(200);
		this.seekBar.setProgress(100);
		this.enterAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
		this.showAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
		this.showAnimation.setAnimationListener(new EnterAnimationListener());
		this.hideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
		this.hideAnimation.setAnimationListener(new ExitAnimationListener());
		ImageButton delayedEditView = null;
		// editState values 1 to 5 map to brightness, contrast, strength, saturation and detail,
		// the numbering used throughout this class. Any other value selects nothing.
		switch (this.activity.editState) {
		case 1:
			delayedEditView = this.brightnessButton;
			break;
		case 2:
			delayedEditView = this.contrastButton;
			break;
		case 3:
			delayedEditView = this.strengthButton;
			break;
		case 4:
			delayedEditView = this.saturationButton;
			break;
		case 5:
			delayedEditView = this.detailButton;
			break;
		}

		if (delayedEditView != null) {
			// The saved selection is reapplied after 500 ms with setValue false, so the bar jumps
			// almost at once instead of sliding.
			App.handler.postDelayed(new SelectDelayedRunnable(delayedEditView), 500L);
		}

		this.activity.getPictureView().setOnClickListener(new PanelToggleListener());
	}

	@Override
	protected final void buildPanel() {
		activity.showBottom(this.panelView);
	}

	/**
	 * Turns the stored value back into progress, inverting the slider listener's mapping: the
	 * value plus 100, or strength times -2 (strength -30 gives 60). setValue sets the animation
	 * length in ms: 200 for clicks, or 0.1 for a near-instant jump.
	 */
	final void selectEditType(View view, boolean setValue) {
		int targetProgress = 0;
		if (view == this.brightnessButton) {
			this.selectedType = 1;
			targetProgress = this.activity.editParam.brightness + 100;
		}
		else if (view == this.contrastButton) {
			this.selectedType = 2;
			targetProgress = this.activity.editParam.contrast + 100;
		}
		else if (view == this.strengthButton) {
			this.selectedType = 3;
			targetProgress = this.activity.editParam.strength * -2;
		}
		else if (view == this.saturationButton) {
			this.selectedType = 4;
			targetProgress = this.activity.editParam.saturation + 100;
		}
		else if (view == this.detailButton) {
			this.selectedType = 5;
			targetProgress = this.activity.editParam.detail + 100;
		}
		this.activity.editState = this.selectedType;
		if (this.selectedView != null) {
			this.selectedView.setSelected(false);
		}
		view.setSelected(true);
		// While the bar animates, the detached listener cannot write editParam or start filters.
		// ProgressAnimator reattaches it and unlocks the activity when done.
		this.seekBar.setOnSeekBarChangeListener(null);
		if (this.sliderPanel.getVisibility() != 0) {
			this.sliderPanel.setVisibility(View.VISIBLE);
			this.sliderPanel.startAnimation(this.enterAnimation);
		}
		int startProgress = this.seekBar.getProgress();
		int progressDisplacement = targetProgress - startProgress;
		// The step is progress per millisecond. From 100 to 140 over 200 ms it is 0.2, so after 50
		// ms the bar shows 110.
		float progressStep = progressDisplacement / (setValue ? 200.0F : 0.1F);
		long startTime = System.currentTimeMillis();
		this.activity.setLocked(true);
		App.handler.post(new ProgressAnimator(setValue ? 200.0F : 0.1F, startTime, startProgress, progressStep, targetProgress));
		this.selectedView = view;
		MobclickAgent.onEvent(this.activity, "process_edit_type_count", String.valueOf(this.selectedType));
	}

	public void onClick(View view) {
		selectEditType(view, true);
	}

	/**
	 * These flags are synchronized because the slider listener sets them on the UI thread while
	 * FilterTask reads and clears them on its background thread.
	 */
	private synchronized void setRunning(boolean flag) {
		this.running = flag;
	}

	final synchronized boolean isRunning()
	{
		return this.running;
	}

	private synchronized void setPending(boolean pending) {
		this.pending = pending;
	}

	final synchronized boolean isPending() {
		return this.pending;
	}

	@Override
	protected final void onFinished() {
	}

	@Override
	protected final void setBusy() {
		super.setBusy();

		// Removing the picture click listener stops the slider panel from being toggled while
		// busy.
		this.activity.getPictureView().setOnClickListener(null);
	}

	@Override
	public final Bitmap process(Bitmap bitmap) {
		// Builds an EditFilter over the given bitmap, writes the result back into that same bitmap
		// and returns it. Null means the work was abandoned, because busy was set or an exception
		// was thrown. The filter is kept in this.filter so FilterTask can rerun it.
		try {
			super.process(bitmap);
			Utils.markTime(new StringBuilder().append(TAG).append("doFilter >>>>>>>>>>>>>>>").toString());
			this.filter = new EditFilter(bitmap);
			int dstImage = this.filter.getDstIplImage();
			boolean dirty = false;
			if (this.busy) {
				return null;
			}
			if (this.activity.onceParam != 0) {
				// The once filter writes straight from the filter's source into dstImage. The fx
				// step reads from a temporary clone so its input and output differ.
				OnceFilter.filter(this.filter.getSrcIplImage(), dstImage, this.activity.onceParam);
				dirty = true;
			}
			if (this.busy) {
				return null;
			}
			if (this.activity.fxParam.hasChanged()) {
				int temp = Utils.cloneIplImage(dstImage);
				FxFilter.filter(temp, dstImage, this.activity.fxParam.clone(), false);
				Utils.releaseIplImage(temp);
				dirty = true;
			}
			if (this.busy) {
				return null;
			}
			// Shift runs only when shiftParam reports a change and bounds exist. Its parameters
			// are scaled to those bounds, and doShiftEnd frees the temporary image from
			// doShiftStart.
			if ((this.activity.shiftParam.hasChanged(true)) && (this.activity.shiftBounds != null)) {
				int temp2 = ShiftFilter.doShiftStart(dstImage);
				ShiftFilter.filter(dstImage, ShiftViewCenter.scaleParam(this.activity.shiftParam, this.activity.shiftBounds), temp2);
				ShiftFilter.doShiftEnd(temp2);
				dirty = true;
			}
			if (this.busy) {
				return null;
			}
			this.filter.setParam(this.activity.editParam);
			// Earlier filters changed the destination, so it becomes the new source
			if (dirty) {
				this.filter.setSrcIplImage(Utils.cloneIplImage(dstImage));
			}
			// The edit filter runs only when editParam.hasChanged() is true; otherwise dstImage
			// keeps the earlier filters' output.
			if (this.activity.editParam.hasChanged())
				this.filter.doFilter(false);
			if (this.busy) {
				return null;
			}
			this.filter.updateBitmapFromDst();
			Utils.markTime(new StringBuilder().append(TAG).append("doFilter >>>>>>>>>>>>>>>").toString());
		}
		catch (Exception e)
		{
			LogUtil.error(e.getMessage(), e);
			return null;
		}
		return bitmap;
	}

	class PanelToggleListener
	implements View.OnClickListener
	{
		PanelToggleListener()
		{
		}

		public final void onClick(View v)
		{
			// Toggling does nothing until a type has been chosen. The listeners on the hide and
			// show animations then clear or restore editState.
			if (EditSliderPanel.this.selectedView != null)
				if (EditSliderPanel.this.sliderPanel.getVisibility() == 0) {
					EditSliderPanel.this.sliderPanel.setVisibility(View.INVISIBLE);
					EditSliderPanel.this.sliderPanel.startAnimation(EditSliderPanel.this.hideAnimation);
				} else {
					EditSliderPanel.this.sliderPanel.setVisibility(View.VISIBLE);
					EditSliderPanel.this.sliderPanel.startAnimation(EditSliderPanel.this.showAnimation);
				}
		}
	}

	class FilterTask extends AsyncTask
	{
		FilterTask()
		{
		}

		protected final Object doInBackground(Object[] args) {
			return filterLoop();
		}

		final protected void onProgressUpdate(Object[] values) {
			EditSliderPanel.this.activity.refreshPicture();
		}

		/**
		 * Polls every 10 ms while activity.edited is true, then reruns the EditFilter built by the
		 * last process call. It publishes progress so the picture refreshes on the UI thread.
		 */
		private Void filterLoop() {
			try {
				Utils.markTime("filter task used");
				while (EditSliderPanel.this.activity.edited) {
					Utils.sleep(10L);
				}
				EditSliderPanel.this.filter.doFilter();
				publishProgress(new Void[0]);
				// Run again if the slider changed while filtering
				if (EditSliderPanel.this.isRunning()) {
					EditSliderPanel.this.setRunning(false);
					filterLoop();
				}
				else {
					// Clearing pending lets the next slider change start a new task.
					EditSliderPanel.this.setPending(false);
				}
				Utils.markTime("filter task used");
			}
			catch (Exception e) {
				e.printStackTrace();
				// Pending is also cleared on failure, including a null filter before process has
				// run, so later slider moves can start a new task.
				EditSliderPanel.this.setPending(false);
			}
			return null;
		}
	}

	class SliderChangeListener
	implements SeekBar.OnSeekBarChangeListener
	{
		SliderChangeListener()
		{
		}

		public final void onStartTrackingTouch(SeekBar arg0)
		{
		}

		public final void onStopTrackingTouch(SeekBar arg0)
		{
		}

		public final void onProgressChanged(SeekBar seekBar, int progress, boolean input)
		{
			App.pictureInfo.setIsSaved(false);
			// The target comes from activity.editState, not selectedType. After the hide animation
			// sets it to 0, no value is written, but a filter run still starts.
			switch (EditSliderPanel.this.activity.editState) {
			case 1:
				EditSliderPanel.this.activity.editParam.brightness = (progress - 100);
				break;
			case 2:
				EditSliderPanel.this.activity.editParam.contrast = (progress - 100);
				break;
			case 3:
				// Strength runs opposite to the bar: progress 200 stores -100, and the text shows
				// progress / 2, here 100.
				EditSliderPanel.this.activity.editParam.strength = (progress / -2);
				break;
			case 4:
				EditSliderPanel.this.activity.editParam.saturation = (progress - 100);
				break;
			case 5:
				EditSliderPanel.this.activity.editParam.detail = (progress - 100);
			}

			if (EditSliderPanel.this.activity.editState == 3) {
				EditSliderPanel.this.valueText.setText(String.valueOf(progress / 2));
			}
			else {
				EditSliderPanel.this.valueText.setText(String.valueOf(progress - 100));
			}

			// If a task is active, only running is set, so that task loops once more instead of a
			// second task starting.
			if (EditSliderPanel.this.isPending()) {
				EditSliderPanel.this.setRunning(true);
			}
			else {
				EditSliderPanel.this.setPending(true);
				new EditSliderPanel.FilterTask().execute(new Void[0]);
			}
		}
	}

	final class EnterAnimationListener extends AnimationAdapter
	{
		EnterAnimationListener()
		{
		}

		public final void onAnimationEnd(Animation arg0)
		{
			if (EditSliderPanel.this.selectedView != null) {
				EditSliderPanel.this.selectedView.setSelected(true);
				// Restores editState once the slider is shown again, undoing the 0 set when it was
				// hidden.
				EditSliderPanel.this.activity.editState = EditSliderPanel.this.selectedType;
			}
		}
	}

	final class ExitAnimationListener extends AnimationAdapter
	{
		ExitAnimationListener()
		{
		}

		public final void onAnimationEnd(Animation arg0)
		{
			if (EditSliderPanel.this.selectedView != null) {
				EditSliderPanel.this.selectedView.setSelected(false);
				EditSliderPanel.this.activity.editState = 0;
			}
		}
	}

	final class SelectDelayedRunnable
	implements Runnable
	{
		private final View target;

		SelectDelayedRunnable(View target)
		{
			this.target = target;
		}

		public final void run() {
			EditSliderPanel.this.selectEditType(this.target, false);
		}
	}

	// Moves the seek bar toward the target value, then restores its listener
	final class ProgressAnimator
	implements Runnable
	{
		private final float duration;
		private final long startTime;
		private final int startProgress;
		private final float step;
		private final int targetProgress;

		ProgressAnimator(float duration, long startTime, int startProgress, float change, int targetProgress)
		{
			this.duration = duration;
			this.startTime = startTime;
			this.startProgress = startProgress;
			this.step = change;
			this.targetProgress = targetProgress;
		}

		public final void run() {
			long currentTime = System.currentTimeMillis();
			// Elapsed time is capped at duration. With 0.1, the first tick 1 ms or more after the
			// start reaches the cap, so a delayed selection finishes at once.
			float elapsedTime = Math.min(this.duration, (float)(currentTime - this.startTime));
			EditSliderPanel.this.seekBar.setProgress((int)(this.startProgress + this.step * elapsedTime));
			if (elapsedTime < this.duration) {
				App.handler.post(this);
			}
			else {
				// The target is set exactly here because the interpolated value above is truncated
				// to int.
				EditSliderPanel.this.seekBar.setProgress(this.targetProgress);
				if (EditSliderPanel.this.activity.editState == 3) {
					EditSliderPanel.this.valueText.setText(String.valueOf(this.targetProgress / 2));
				}
				else {
					EditSliderPanel.this.valueText.setText(String.valueOf(this.targetProgress - 100));
				}

				EditSliderPanel.this.seekBar.setOnSeekBarChangeListener(EditSliderPanel.this.seekListener);
				EditSliderPanel.this.activity.setLocked(false);
			}
		}
	}
}
