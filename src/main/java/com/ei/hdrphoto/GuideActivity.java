/*
 * First-run guide with four full-screen image pages and a last page holding a follow-us checkbox
 * and an enter button, plus a layered indicator image that marks the current page. Entering saves
 * the checkbox state and replaces this screen with HomeActivity. Back sends the user to the
 * launcher home screen instead of closing the guide.
 */
package com.ei.hdrphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnClickListener {

	private LayoutInflater inflater;
	private ViewPager viewPager;
	/**
	 * These two fields are package-visible, unlike the others, so other classes in this package
	 * can reach them.
	 */
	List<View> pages = new ArrayList<View>();
	ImageView indicatorView;
	private CheckBox followCheckBox;
	private ImageView followLabel;
	private ImageButton enterButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		viewPager = (ViewPager) findViewById(R.id.guide_pager);

		indicatorView = (ImageView) findViewById(R.id.indicator);

		// guide page
		addPage(R.drawable.guid_page1);
		addPage(R.drawable.guid_page2);
		addPage(R.drawable.guid_page3);
		addPage(R.drawable.guid_page4);

		// last page
		View view = inflater.inflate(R.layout.layout_guide_login, null);
		// The login page is added after the four image pages, so it is index 4 and the indicator
		// has five bars.
		pages.add(view);

		followCheckBox = (CheckBox) view
				.findViewById(R.id.guide_weibo_checkbox);
		followLabel = (ImageView) view.findViewById(R.id.guide_weibo_label);
		followLabel.setOnClickListener(this);
		enterButton = (ImageButton) view.findViewById(R.id.guide_enter_app);
		enterButton.setOnClickListener(this);

		if (Language.EN == AppConfig.LANGUAGE) {
			// INVISIBLE rather than GONE keeps the space of the hidden follow section in the
			// layout.
			view.findViewById(R.id.guide_follow_hzp).setVisibility(View.INVISIBLE);
		}

		viewPager.setAdapter(new GuidePagerAdapter(this));
		viewPager.setOnPageChangeListener(new GuidePageListener(this));

		// This call must come after all pages are added, because createIndicator sizes its layers
		// from pages.size().
		indicatorView.setImageDrawable(createIndicator(0));
	}

	private void addPage(int resId) {
		LinearLayout guideImage = new LinearLayout(this);
		guideImage.setBackgroundResource(resId);
		pages.add(guideImage);
	}

	/**
	 * Builds one layer per page, using the on bar for the current index, and insets layer i by 1.5
	 * bar widths; with 20 px bars the left insets are 0, 30, 60, 90 and 120. An index outside the
	 * page range highlights no bar.
	 */
	final Drawable createIndicator(int currentIndex) {
		int len = pages.size();
		Drawable[] backs = new Drawable[len];
		for (int i = 0; i < len; i++) {
			backs[i] = (i == currentIndex ? getResources().getDrawable(
					R.drawable.indicator_bar_on) : getResources().getDrawable(
					R.drawable.indicator_bar_off));
		}

		LayerDrawable layerDrawable = new LayerDrawable(backs);
		for (int i = 0; i < len; i++) {
			int offset = (int) (i * 1.5 * backs[i].getIntrinsicWidth());
			layerDrawable.setLayerInset(i, offset, 0, 0, 0);
		}
		return layerDrawable;
	}

	@Override
	public void onBackPressed() {
		// The home intent puts the app in the background instead of finishing the guide, so the
		// guide is still there on return.
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(setIntent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.guide_weibo_label:
			// Tapping the label toggles the checkbox the same way a direct tap on it would.
			followCheckBox.performClick();
			break;
		case R.id.guide_enter_app:

			boolean follow = followCheckBox.isChecked();
			// save the follow-us choice
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(App.instance);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("follow_us", follow);
			edit.commit();

			// enter app home page
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP together with finish leaves the guide out of the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			break;

		default:
			break;
		}
	}

}
