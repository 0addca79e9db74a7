/*
 * Builds the frame picker panel: one image button per frameParams entry, laid out in a row, with
 * an indicator that slides under the selection. init shows the panel and places the indicator on
 * the button whose index equals activity.borderState, hiding the indicator when no button matches.
 * A click on a different button marks the picture unsaved, passes its index to setBorderIndex and
 * logs its frameParams entry as an analytics value. setBusy stores the row's scroll position in
 * activity.borderScrollX.
 */
package com.ei.hdrphoto.crop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;
import com.umeng.analytics.MobclickAgent;

public final class FrameMenu extends EditController implements View.OnClickListener {
	/**
	 * Indexed by button tag; each entry's text is sent as the analytics value when its button is
	 * clicked.
	 */
	public static final String[] frameParams = new String[] { "null","1,0.05,Frame3.png", "1,0.05,Frame4.png", "3,0.04,F100", "3,0.05,F101", "3,0.060,F20", "3,0.062,F19", "3,0.062,F41", "1,0.05,Frame25.png", "1,0.05,Frame19.png", "3,0.044,F3", "3,0.098,F4", "4,0.080,F25","4,0.050,F24","3,0.078,F14","3,0.057,F12","3,0.120,F11","3,0.060,F13","3,0.060,F2","3,0.079,F9" };
	public static final String[] frameFiles = new String[] { "null","F100.png", "F101.png", "fx_res/m_Frame3.png", "fx_res/m_Frame4.png", "F19.png", "F14.png", "F20.png", "fx_res/m_Frame10.png", "fx_res/m_Frame25.png","fx_res/m_Frame11.png","fx_res/m_Frame19.png","F3.png","F4.png","F5.png","F11.png","F12.png","F24.png","F25.png","F2.png","F9.png","F13.png","F10.png" };
	private ImageButton[] frameButtons;
	private View menuView;
	HorizontalScrollView scroller;
	ImageView indicator;
	private RelativeLayout buttonContainer;
	private View selectedButton;

	public FrameMenu(MainActivity mainActivity) {
		super(mainActivity);
	}
	
	protected final void onAttach(MainActivity activity) {
		super.onAttach(activity);
		menuView = LayoutInflater.from(activity).inflate(R.layout.frame_panel, null);
		scroller = (HorizontalScrollView)menuView.findViewById(R.id.frameScroller);
		buttonContainer = (RelativeLayout)menuView.findViewById(R.id.frameContainer);
		// The button count comes from frameParams, and button i shows the drawable named "frame_"
		// followed by i.
		frameButtons = new ImageButton[frameParams.length];
		for(int i=0;i<frameButtons.length;++i){
			ImageButton button=new ImageButton(this.activity);
			button.setBackgroundResource(0);
			button.setOnClickListener(this);
			button.setTag(Integer.valueOf(i));
			button.setId(i+1);
			button.setPadding(0, 0, 0, 0);
			button.setImageResource(activity.getResources().getIdentifier("frame_"+i, "drawable", activity.getPackageName()));
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Button i gets id i+1 and sits right of id i, which is the previous button.
			// RelativeLayout treats an anchor of 0 as no rule, so the first button starts at the
			// left edge.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
			layoutParams.leftMargin=0;
			frameButtons[i]=button;
			buttonContainer.addView(button,layoutParams);
	}
	// The indicator gets no horizontal rule, so it rests at the container's left and reaches a
	// button only through moveIndicator's animation.
	indicator = new ImageView(activity);
		indicator.setImageResource(R.drawable.indicator_up);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		indicator.setLayoutParams(layoutParams);
		buttonContainer.addView(indicator);
}
	protected final void init() {
		showTitleBar();
		buildPanel();
		ImageButton button=null;
		for(int i=0;i<frameButtons.length;++i) {
			// Tags hold the button index, so this finds the button for the saved border index.
			if(activity.borderState == ((Integer) frameButtons[i].getTag()).intValue()) {
				button = frameButtons[i];
				break;
			}
		}
		if(button!=null) {
			slideIndicatorTo(button);
		} else {
			indicator.setVisibility(View.INVISIBLE);
		}
		// While selectedButton is still null, moveIndicator finds no previous position and the
		// indicator appears on the target without sliding.
		selectedButton=button;
	}

	protected final void buildPanel() {
		activity.showBottom(menuView);
	}
	public final void onClick(View iEffectView) {
		// Clicking the already selected frame does nothing.
		if(selectedButton != iEffectView) {
			App.pictureInfo.setIsSaved(false);
			slideIndicatorTo(iEffectView);
			int pos = ((Integer) iEffectView.getTag()).intValue();
			selectedButton=iEffectView;
			activity.setBorderIndex(pos);
			MobclickAgent.onEvent(activity, "process_frame_name_count", frameParams[pos]);
		}
	}
	protected final void setBusy() {
		super.setBusy();
		// Keeps the row's scroll offset in the activity when the panel goes busy.
		activity.borderScrollX = scroller.getScrollX();
	}
	private void slideIndicatorTo(View view) {
		// wait for the indicator to be laid out before animating it
		if(indicator.getWidth() == 0) {
			new ScrollToSelectedTaskAlt(this, view).execute();
		} else {
			this.moveIndicator(view);
		}

	}

	/**
	 * Lets other classes in the package call the private moveIndicator.
	 */
	static void access$900(FrameMenu menu, View view) {
		menu.moveIndicator(view);
	}

	private void moveIndicator(View view) {
		int[] location = new int[]{ -1, -1};
		int[] fromLocation = new int[]{ -1, -1};
		if(selectedButton != null) {
			selectedButton.getLocationOnScreen(fromLocation);
		}
		// Screen x plus the scroll offset gives the x inside the scrolled row, shifted left by a
		// scaled 9. For example, screen x 120 with scroll 200 gives 320 minus that shift.
		int fromX = fromLocation[0] + scroller.getScrollX() - App.scaleDimension(9);
		view.getLocationOnScreen(location);
		int toX = location[0] + scroller.getScrollX() - App.scaleDimension(9);
		// With no previous button, the animation starts and ends on the target.
		if(fromLocation[0] == -1) {
			fromX = toX;
		}
		TranslateAnimation animation = new TranslateAnimation((float)fromX, (float)toX, 0.0F, 0.0F);
		animation.setDuration(300L);
		// fillAfter keeps the indicator where the animation ends, because its layout position
		// never moves.
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		scroller.postInvalidate();
	}

}
