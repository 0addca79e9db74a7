/*
 * Robolectric tests of the ad detail page. The first test loads the URL extra and drives the
 * WebViewClient callbacks by hand, checking the progress bar, the back and forward icons and the
 * toolbar buttons. The second sets the static AdConstants.AnimationType and steps the content's
 * animations through translationY.
 */
package com.umeng.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ei.hdrphoto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The ad detail page: its URL in the WebView, the toolbar, and the slide AdConstants asks for. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailActivityTest {

	private static final String URL = "https://ads.example/offer";

	@After
	public void tearDown() {
		// AnimationType is static, so the slide set by one test would otherwise apply to the next.
		AdConstants.AnimationType = AdConstants.ANIM_NONE;
	}

	@Test
	public void pageLoadsAndToolbarDrivesTheWebView() {
		AdDetailActivity page = Robolectric.buildActivity(AdDetailActivity.class, intent()).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.umeng_ad_webview);
		ShadowWebView web = shadowOf(webView);
		assertEquals(URL, web.getLastLoadedUrl());

		web.getWebViewClient().onPageStarted(webView, URL, null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.umeng_ad_progress).getVisibility());
		// Set before onPageFinished, so the page sees a back history when it updates the icons;
		// forward stays disabled because nothing sets canGoForward.
		web.setCanGoBack(true);
		web.getWebViewClient().onPageFinished(webView, URL);
		assertEquals(View.GONE, page.findViewById(R.id.umeng_ad_progress).getVisibility());
		assertEquals(R.drawable.umeng_ad_back, imageOf(page, R.id.umeng_ad_back));
		assertEquals(R.drawable.umeng_ad_forward_disabled, imageOf(page, R.id.umeng_ad_forward));

		page.findViewById(R.id.umeng_ad_back).performClick();
		page.findViewById(R.id.umeng_ad_refresh).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getReloadInvocations());
		page.findViewById(R.id.umeng_ad_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void slidesUpIn800PixelsAndClosesWhenTheSlideOutEnds() {
		AdConstants.AnimationType = AdConstants.ANIM_UP;
		// Only create() runs here, and the test steps the animation itself.
		AdDetailActivity page = Robolectric.buildActivity(AdDetailActivity.class, intent()).create().get();
		View content = page.findViewById(R.id.umeng_ad_content);
		// At 0 ms the content is 800 px down, and by 600 ms it has reached 0.
		assertEquals(800f, translationY(content.getAnimation(), 0), 0f);
		assertEquals(0f, translationY(content.getAnimation(), 600), 0f);

		// Close starts the slide-out instead of finishing at once.
		page.findViewById(R.id.umeng_ad_close).performClick();
		assertFalse(page.isFinishing());
		Animation out = content.getAnimation();
		assertEquals(0f, translationY(out, 0), 0f);
		assertEquals(800f, translationY(out, 600), 0f);
		// Stepping past the end of the slide-out runs its end, and only then is the page
		// finishing.
		assertTrue(page.isFinishing());
	}

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
				.putExtra(AdConstants.URL, URL);
	}

	private static int imageOf(AdDetailActivity page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The animation's vertical offset the given ms after it starts (at time 1000). */
	private static float translationY(Animation animation, long elapsed) {
		// Fixed sizes of 480×800 for the view and its parent let any size-relative offsets
		// resolve; an animation that the view has already initialized is left as it is.
		if (!animation.isInitialized()) {
			animation.initialize(480, 800, 480, 800);
		}
		Transformation transformation = new Transformation();
		// The first call fixes the start time at 1000, so the second returns the frame that comes
		// elapsed ms later.
		animation.getTransformation(1000, transformation);
		animation.getTransformation(1000 + elapsed, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}
}
