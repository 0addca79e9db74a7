/*
 * A horizontal picker that offers either six frame items or eight background-color items by
 * swapping one of two separately inflated panels into a single HorizontalScrollView. Every item
 * click goes to one shared BackgroundClickListener, and animateIndicatorTo slides the visible
 * panel's indicator over the clicked item with a 400 ms TranslateAnimation, remembering the
 * resting X. resetIndicator snaps the indicator back to that remembered X with a zero-length
 * animation. Touching the strip posts one ScrollSyncTask to the activity's UI handler until
 * resetAnimating reopens the gate, and onLayout applies a requested scroll offset once.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.en.R;

public class BackgroundSelectView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Both panels are inflated with no parent, and only one is the scroll view's child at a time;
	 * the detached one keeps its views and indicator state.
	 */
	View frameView;
	View backgroundView;
	HorizontalScrollView scrollView;
	BackgroundSelectListener listener;
	ImageView backgroundIndicator;
	ImageView frameIndicator;
	/**
	 * X offsets for the indicators' TranslateAnimations: backgroundIndicatorX and frameIndicatorX
	 * are the next start points, frameIndicatorTargetX is the start point when panelIndex is not
	 * 0, and backgroundTargetX, frameTargetX and lastTargetX are what resetIndicator replays.
	 */
	float backgroundIndicatorX;
	float frameIndicatorX;
	float frameIndicatorTargetX;
	float backgroundTargetX;
	float frameTargetX;
	float lastTargetX;
	/**
	 * Scroll offsets used by onLayout: pending type 1 scrolls to frameScrollX, any other pending
	 * type scrolls to backgroundScrollX.
	 */
	int backgroundScrollX;
	int frameScrollX;
	/**
	 * Picks which frame X fields are used: 0 uses frameIndicatorX and frameTargetX, any other
	 * value uses frameIndicatorTargetX and lastTargetX, so two frame modes keep separate indicator
	 * positions on the same ImageView.
	 */
	int panelIndex;
	int selectedIndex = 0;
	int[] location = new int[2];
	int scrollOffset;
	/**
	 * Set by onTouch and cleared only by resetAnimating, so at most one ScrollSyncTask is posted
	 * between resets.
	 */
	boolean animating;
	private boolean showingBackground;
	/**
	 * -1 means no scroll is pending; onLayout consumes any other value once.
	 */
	private int pendingScrollType = -1;

	public BackgroundSelectView(Context context) {
		super(context);
		initViews();
	}

	public BackgroundSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BackgroundSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The container layout is attached to this view, while the two panels stay detached until
		// switchPanel adds one.
		inflater.inflate(R.layout.collage_background_select_view, this, true);
		frameView = inflater.inflate(R.layout.collage_frame_select_view, null);
		backgroundView = inflater.inflate(R.layout.collage_background_color_view, null);
		scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);

		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setOnTouchListener(this);

		// One listener instance serves all fourteen items; the item ids are resolved from their
		// R.id field names, collage_frame_1 to collage_frame_6 and collage_bg_1 to collage_bg_8.
		View.OnClickListener listener = new BackgroundClickListener(this, (byte) 0);
		for (int i = 1; i <= 6; i++) {
			int id = Utils.getFieldValue(R.id.class, "collage_frame_" + i);
			View v = frameView.findViewById(id);
			v.setOnClickListener(listener);
		}

		for (int i = 1; i <= 8; i++) {
			int id = Utils.getFieldValue(R.id.class, "collage_bg_" + i);
			View v = backgroundView.findViewById(id);
			v.setOnClickListener(listener);
		}

		frameIndicator = (ImageView)frameView.findViewById(R.id.frame_selected);
		backgroundIndicator = (ImageView)backgroundView.findViewById(R.id.selected);
		int id = Utils.getFieldValue(R.id.class, "collage_frame_1");
		// Read before any layout pass, so the starting X is the item's initial left, which is 0
		// for a view that has never been laid out.
		frameIndicatorX = frameView.findViewById(id).getLeft();
		frameTargetX = frameIndicatorX;
		backgroundIndicatorX = frameView.findViewById(id).getLeft();
		backgroundTargetX = backgroundIndicatorX;
		lastTargetX = frameIndicatorX;
	}

	public final void setListener(BackgroundSelectListener s) {
		listener = s;
	}

	public final void switchPanel(boolean showingBackground) {
		this.showingBackground = showingBackground;
		// HorizontalScrollView accepts only one direct child, so the old panel must be removed
		// before adding the other or addView throws IllegalStateException.
		scrollView.removeAllViews();
		if (showingBackground) {
			scrollView.addView(backgroundView);
		} else {
			scrollView.addView(frameView);
		}
	}

	public final void setPanelIndex(int i) {
		panelIndex = i;
	}

	public final void setSelectedIndex(int i) {
		selectedIndex = i;
	}

	/**
	 * Static helper that clears the gate onTouch sets, letting the next touch post another sync
	 * task.
	 */
	static void resetAnimating(BackgroundSelectView view) {
		view.animating = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!animating) {
			animating = true;
			Handler h = CollageActivity.instance.getUiHandler();
			h.post(new ScrollSyncTask(this));
		}
		return false;
	}

	// 将选中指示器平移到被点击项的位置
	static void animateIndicatorTo(BackgroundSelectView view, View target) {
		// The indicator lines up with the item's outer edge including its margin: for an item with
		// left 120 and leftMargin 10 the indicator moves to 110.
		int leftMargin = ((LinearLayout.LayoutParams)target.getLayoutParams()).leftMargin;
		// Whichever panel is currently attached decides which indicator moves; the detached
		// panel's indicator and X fields stay untouched.
		if (view.scrollView.getChildAt(0) == view.backgroundView) {
			TranslateAnimation ani = new TranslateAnimation(view.backgroundIndicatorX, target.getLeft() - leftMargin,
					view.backgroundIndicator.getTop(), view.backgroundIndicator.getTop());
			ani.setDuration(400L);
			// Fill-after keeps the indicator at the end offset after 400 ms, because the animation
			// does not change its layout position; that is why the end X is stored as the next
			// start point.
			ani.setFillAfter(true);
			view.backgroundIndicator.setAnimation(ani);
			view.backgroundIndicator.startAnimation(ani);
			view.backgroundView.postInvalidate();
			view.backgroundIndicatorX = target.getLeft() - leftMargin;
			view.backgroundTargetX = view.backgroundIndicatorX;
		} else if (view.panelIndex == 0) {
			TranslateAnimation ani = new TranslateAnimation(view.frameIndicatorX, target.getLeft() - leftMargin,
					view.frameIndicator.getTop(), view.frameIndicator.getTop());
			ani.setDuration(400L);
			ani.setFillAfter(true);
			view.frameIndicator.setAnimation(ani);
			view.frameIndicator.startAnimation(ani);
			view.frameView.postInvalidate();
			view.frameIndicatorX = target.getLeft() - leftMargin;
			view.frameTargetX = view.frameIndicatorX;
			view.lastTargetX = view.frameIndicatorX;
		} else {
			TranslateAnimation ani = new TranslateAnimation(view.frameIndicatorTargetX, target.getLeft() - leftMargin,
					view.frameIndicator.getTop(), view.frameIndicator.getTop());
			ani.setDuration(400L);
			ani.setFillAfter(true);
			view.frameIndicator.setAnimation(ani);
			view.frameIndicator.startAnimation(ani);
			view.frameView.postInvalidate();
			view.frameIndicatorTargetX = target.getLeft() - leftMargin;
			view.lastTargetX = view.frameIndicatorTargetX;
			view.frameTargetX = view.frameIndicatorTargetX;
		}
	}

	/**
	 * Snaps the indicator to its stored offset with a zero-duration, fill-after animation from X
	 * to the same X, then copies that X into the start field so the next animateIndicatorTo begins
	 * there.
	 */
	public final void resetIndicator() {
		if (scrollView.getChildAt(0) == backgroundView) {
			TranslateAnimation ani = new TranslateAnimation(backgroundTargetX, backgroundTargetX,
					backgroundIndicator.getTop(), backgroundIndicator.getTop());
			ani.setDuration(0L);
			ani.setFillAfter(true);
			backgroundIndicator.startAnimation(ani);
			backgroundView.postInvalidate();
			backgroundIndicatorX = backgroundTargetX;
		} else {
			if (panelIndex == 0) {
				TranslateAnimation ani = new TranslateAnimation(frameTargetX, frameTargetX,
						frameIndicator.getTop(), frameIndicator.getTop());
				ani.setDuration(0L);
				ani.setFillAfter(true);
				frameIndicator.startAnimation(ani);
				frameView.postInvalidate();
				frameIndicatorX = frameTargetX;
			} else {
				TranslateAnimation ani = new TranslateAnimation(lastTargetX, lastTargetX,
						frameIndicator.getTop(), frameIndicator.getTop());
				ani.setDuration(0L);
				ani.setFillAfter(true);
				frameIndicator.startAnimation(ani);
				frameView.postInvalidate();
				frameIndicatorTargetX = lastTargetX;
			}
		}
	}

	public final void setPendingScrollType(int scrollType) {
		pendingScrollType = scrollType;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only on a layout pass whose bounds did not change; resetting to -1 afterwards makes
		// each requested scroll a one-shot.
		if ((pendingScrollType != -1) && !changed) {
			switch (pendingScrollType) {
			case 1:
				scrollView.scrollTo(frameScrollX, scrollView.getTop());
				break;
				default:
					scrollView.scrollTo(backgroundScrollX, scrollView.getTop());
			}
			pendingScrollType = -1;
		}
	}
}
