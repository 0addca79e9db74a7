/*
 * Bottom-panel controller for picking a photo effect. It shows a row of category buttons, a
 * scrolling row of fx buttons for the chosen category, a check mark over the selected fx, and a
 * blend slider. process runs the full filter chain and creates the FxFilter that applyFx and the
 * background tasks reuse, so process has to run first. Selection state lives on the activity:
 * scaleState (category), fxState (fx), pendingState (category of the applied fx) and
 * fxParam.blend. The package's listeners and tasks read and write these through package-private
 * fields.
 */
package com.ei.hdrphoto.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftFilter;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.CheckView;
import com.ei.hdrphoto.widget.ShiftViewCenter;
import com.umeng.analytics.MobclickAgent;

public class FxPanel extends EditController implements View.OnClickListener {
	static final String TAG = FxPanel.class.getSimpleName();

	private View panelView;

	HorizontalScrollView classScroll;
	HorizontalScrollView fxScroll;

	private LinearLayout classContainer;

	/**
	 * fx item容器
	 */
	RelativeLayout fxContainer;

	private ImageButton[] classButtons;
	ImageButton toggleButton;
	private Animation showScrollAnimation;
	private Animation hideScrollAnimation;
	private FxItemClickListener fxClickListener;
	private FxClassClickListener classClickListener;
	/**
	 * Toggle-button icons indexed by category: 0 is the fx icon shown while the list is open, and
	 * 1 to 5 match the category tags.
	 */
	int[] classIcons;

	CheckView checkView;
	/**
	 * The fx button the check mark sits on, or null; animateSlider starts its slide from here.
	 */
	View selectedView;

	Animation hideAnimation;

	/**
	 * Effect ids for the current category; entry i belongs to the button tagged i + 1.
	 */
	int[] fxIds;

	/**
	 * Rebuilt by each process call and reused by applyFx.
	 */
	FxFilter filter;

	View sliderView;
	SeekBar blendSlider;
	TextView valueText;
	Animation showAnimation;

	View[] fxButtons;

	/**
	 * 耗时的后台Filter任务是否正在执行
	 */
	boolean filterTaskRunning;
	/**
	 * 后台filter任务执行完毕后是否继续执行fx
	 */
	boolean needFilterAgain;

	public FxPanel(MainActivity activity) {
		super(activity);
	}
	
	@Override
	protected final void onAttach(MainActivity activity) {
		super.onAttach(activity);

		classIcons = new int[] {
			R.drawable.fx_icon, R.drawable.category_1,
			R.drawable.category_2, R.drawable.category_3,
			R.drawable.category_4, R.drawable.category_5
		};

		fxClickListener = new FxItemClickListener(this);
		classClickListener = new FxClassClickListener(this);
		panelView = LayoutInflater.from(activity).inflate(R.layout.fx_panel, null);

		classScroll = (HorizontalScrollView) panelView.findViewById(R.id.fx_panel_classes_view);
		fxScroll = (HorizontalScrollView) panelView.findViewById(R.id.fx_panel_fx_scroller);
		classContainer = (LinearLayout) panelView.findViewById(R.id.fx_panel_classes_container);

		// Each tag 1 to 5 is what FxClassClickListener reads as the category; ids and icons are
		// looked up by the names fx_classes_btn_N and fx_class_N.
		classButtons = new ImageButton[5];

		for(int i = 0; i < classButtons.length; i++) {
			ImageButton button = new ImageButton(activity);
			button.setId(activity.getResources().getIdentifier("fx_classes_btn_" + (i + 1), "id", activity.getPackageName()));
			button.setTag(Integer.valueOf(i + 1));
			button.setImageResource(activity.getResources().getIdentifier("fx_class_" + (i + 1), "drawable", activity.getPackageName()));
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(classClickListener);
			int background;
			if (i == 0)
				background = R.drawable.config_button_left;
			else if (i == classButtons.length - 1)
				background = R.drawable.config_button_right;
			else
				background = R.drawable.config_button_center;
			button.setBackgroundResource(background);
			classContainer.addView(button);
			classButtons[i] = button;
		}

		fxContainer = (RelativeLayout) panelView.findViewById(R.id.fx_panel_fx_container);

		toggleButton = (ImageButton) panelView.findViewById(R.id.fx_panel_toggle);
		toggleButton.setOnClickListener(this);
		toggleButton.setImageResource(classIcons[activity.scaleState]);

		checkView = new CheckView(activity);
		checkView.setImageResource(R.drawable.fx_item_checked);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		checkView.setLayoutParams(params);
		checkView.setVisibility(View.INVISIBLE);

		showScrollAnimation = AnimationUtils.loadAnimation(activity, R.anim.fx_list_show);
		// After the list slides in, FxHideAnimationListener shows the fx icon and hides the
		// slider; while it slides out, FxShowAnimationListener locks the activity and afterwards
		// restores them.
		showScrollAnimation.setAnimationListener(new FxHideAnimationListener(this));
		hideScrollAnimation = AnimationUtils.loadAnimation(activity, R.anim.fx_list_hide);
		hideScrollAnimation.setAnimationListener(new FxShowAnimationListener(this));

		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.top_show);
		hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.top_hide);

		sliderView = LayoutInflater.from(activity).inflate(R.layout.image_slider, null);
		sliderView.setOnClickListener(Utils.getEmptyOnClickListener());
		blendSlider = (SeekBar) sliderView.findViewById(R.id.slider_seek);
		valueText = (TextView) sliderView.findViewById(R.id.slider_value);
		// Slider progress is 100 minus fxParam.blend, so blend 30 shows as 70.
		blendSlider.setOnSeekBarChangeListener(new BlendSeekListener(this, (byte) 0));
		blendSlider.setMax(100);
		blendSlider.setProgress(100);
		valueText.setText("100");
		activity.addSlider(sliderView);
	}

	/**
	 * Rebuilds the fx row for a category. The ids come from the array fx_ids_<state>, and icons
	 * are fx_icon_normal for the first button and fx_icon_<id> for the rest. Each button is placed
	 * right of the view whose id matches the previous button's id, and the check mark is added
	 * last so it draws above them. A missing array throws NotFoundException, which leaves the row
	 * empty and the previous fxIds and fxButtons in place.
	 */
	void loadFxs(int state) {
		try {
			fxContainer.removeAllViews();
			int arrayId = activity.getResources().getIdentifier("fx_ids_" + state, "array", activity.getPackageName());
			fxIds = activity.getResources().getIntArray(arrayId);
			fxButtons = new View[fxIds.length];
			for(int i = 0; i < fxButtons.length; i++) {
				ImageButton button = new ImageButton(activity);
				button.setBackgroundResource(0);
				button.setId(i + 1);
				button.setTag(Integer.valueOf(i + 1));
				button.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, i);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.leftMargin = 0;
				int resId = activity.getResources().getIdentifier("fx_icon_" + (i == 0 ? "normal" : fxIds[i]), "drawable", activity.getPackageName());
				button.setImageResource(resId);
				button.setOnClickListener(fxClickListener);

				fxButtons[i] = button;
				fxContainer.addView(button, params);
			}
			fxContainer.addView(checkView);
		} catch (Resources.NotFoundException e) {
			LogUtil.debug(TAG, "initFxs error:" + e.getMessage());
			fxScroll.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	@Override
	protected final void init() {
		super.init();
		loadFxs(activity.scaleState);
		try {
			if (activity.flag && activity.scaleState != 0)
				fxScroll.setVisibility(View.VISIBLE);
			else
				fxScroll.setVisibility(View.INVISIBLE);

			View view = fxButtons[activity.fxState - 1];
			if (activity.fxState > 1 && activity.scaleState == activity.pendingState) {
				if (fxScroll.getVisibility() == View.INVISIBLE) {
					if (sliderView.getVisibility() != View.VISIBLE) {
						sliderView.startAnimation(showAnimation);
					}
					sliderView.setVisibility(View.VISIBLE);
					blendSlider.setProgress(100 - activity.fxParam.blend);
					valueText.setText(String.valueOf(100 - activity.fxParam.blend));
				}
			}
			// The check mark is placed for the first fx (fxState 1) in any category, and for other
			// fxs only in the category they were applied from.
			if (view != null && ((activity.fxState > 1 && activity.scaleState == activity.pendingState) || activity.fxState == 1)) {
				positionSlider(view);
				selectedView = view;
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public final Bitmap process(Bitmap bitmap) {
		try {
			super.process(bitmap);
			Utils.markTime(TAG + "doFilter>>>>>>>>>>>>>");
			filter = new FxFilter(bitmap, false);
			int dst = filter.getDstIplImage();

			if (busy) {
				return null;
			}
			boolean changed = false;
			if (activity.onceParam != 0) {
				OnceFilter.filter(filter.getSrcIplImage(), dst, activity.onceParam);
				changed = true;
			}
			if (busy) {
				return null;
			}

			if (changed) {
				// Makes the one-shot result the fx input; otherwise the fx would read the
				// unmodified source.
				filter.setSrcIplImage(Utils.cloneIplImage(dst));
			}
			filter.setParam(activity.fxParam);
			if (activity.fxParam.hasChanged()) {
				filter.doFilter(false);
			}

			if (activity.shiftParam.hasChanged(true) && activity.shiftBounds != null) {
				int mask = ShiftFilter.doShiftStart(dst);
				ShiftFilter.filter(dst, ShiftViewCenter.scaleParam(activity.shiftParam, activity.shiftBounds), mask);
				ShiftFilter.doShiftEnd(mask);
			}

			if (activity.editParam.hasChanged()) {
				// EditFilter reads the clone and writes into dst, so input and output are separate
				// images; the clone is released right after.
				int clone = Utils.cloneIplImage(dst);
				EditFilter.filter(clone, dst, activity.editParam.clone());
				Utils.releaseIplImage(clone);
			}
			if (busy) {
				return null;
			}
			filter.updateBitmapFromDst();
			Utils.markTime(TAG + "doFilter>>>>>>>>>>>>>");
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			return null;
		}
		return bitmap;
	}

	@Override
	protected final void buildPanel() {
		activity.showBottom(panelView);
	}

	@Override
	public void onClick(View v) {
		if (v == toggleButton) {
			if (fxScroll.getVisibility() != View.VISIBLE) {
				fxScroll.setVisibility(View.VISIBLE);
				fxScroll.startAnimation(showScrollAnimation);
			} else {
				hideFxList();
			}
		}
	}

	/**
	 * Also called after every category tap.
	 */
	void hideFxList() {
		fxScroll.setVisibility(View.INVISIBLE);
		fxScroll.startAnimation(hideScrollAnimation);
	}

	/**
	 * Runs on a background thread: applies the fx, then the shift and edit filters, to the current image.
	 */
	void applyFx(int fxId) {
		MobclickAgent.onEvent(activity, "process_fx_id_count", String.valueOf(fxId));
		// Storing the id in fxParam makes later FxFilterTask reruns and process calls use this fx.
		activity.fxParam.fxId = fxId;
		while (activity.edited) {
			Utils.sleep(10);
		}
		// Uses the filter from the last process call; unlike process, this skips the one-shot step
		// and the busy checks.
		filter.doFilter(false);
		int dst = filter.getDstIplImage();

		if (activity.shiftParam.hasChanged(true) && activity.shiftBounds != null) {
			int mask = ShiftFilter.doShiftStart(dst);
			ShiftFilter.filter(dst, ShiftViewCenter.scaleParam(activity.shiftParam, activity.shiftBounds), mask);
			ShiftFilter.doShiftEnd(mask);
		}

		if (activity.editParam.hasChanged()) {
			int clone = Utils.cloneIplImage(dst);
			EditFilter.filter(clone, dst, activity.editParam.clone());
			Utils.releaseIplImage(clone);
		}

		filter.updateBitmapFromDst();
	}

	/**
	 * Coalesces re-filter requests. While a run is active only needFilterAgain is set, so any
	 * number of calls during one run yield a single rerun when FxFilterTask finishes.
	 */
	void postFilterTask() {
		LogUtil.debug(TAG, "postFilterTask>>> filterTaskRunning:" + filterTaskRunning + ",needFilterAgin:" + needFilterAgain);
		if (filterTaskRunning) {
			needFilterAgain = true;
		} else {
			filterTaskRunning = true;
			new FxFilterTask(this).execute();
		}
	}

	@Override
	protected final void onFinished() {}

	@Override
	protected final void setBusy() {
		super.setBusy();
		activity.fxScrollX = classScroll.getScrollX();
		activity.pendingIndex = fxScroll.getScrollX();
		activity.flag = fxScroll.getVisibility() == View.VISIBLE;
	}

	/**
	 * A width of 0 means the check mark is not laid out yet, so SliderPositionTask waits for
	 * layout before animating.
	 */
	void positionSlider(View target) {
		if (checkView.getWidth() == 0) {
			new SliderPositionTask(this, target).execute();
		} else {
			animateSlider(target);
		}
	}

	/**
	 * Slides the check mark from the previously selected button to target over 300 ms and keeps it
	 * there. Each x is screen x plus the class-row scroll, minus the scaled 9, the toggle width
	 * and 5 dp rounded. For example, x 200, scroll 0, margin 9, toggle 60 and 10 px gives 121.
	 */
	void animateSlider(View target) {
		int[] loc = {-1, -1}, prev = {-1, -1};
		if (selectedView != null) {
			selectedView.getLocationOnScreen(prev);
		}
		int x2 = prev[0] + classScroll.getScrollX() - App.scaleDimension(9) + 0 - toggleButton.getWidth() - (int) (Utils.dip2px(5) + 0.5);
		target.getLocationOnScreen(loc);
		int x1 = loc[0] + classScroll.getScrollX() - App.scaleDimension(9) + 0 - toggleButton.getWidth() - (int) (Utils.dip2px(5) + 0.5);

		// With no previous selection prev stays -1, so the start equals the end and the mark
		// appears without sliding.
		if (prev[0] == -1) {
			x2 = x1;
		}
		TranslateAnimation animation = new TranslateAnimation(x2, x1, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		checkView.startAnimation(animation);
		classScroll.postInvalidate(); 
	}
}
