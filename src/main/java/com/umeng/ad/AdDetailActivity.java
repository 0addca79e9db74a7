/*
 * Shows a web page full screen in a WebView, loading the URL passed in the launching Intent, with
 * close, refresh, back and forward controls. AdConstants.AnimationType decides whether the content
 * layout slides in from below, slides in from above or appears without animation.
 * finishWithAnimation either finishes at once or plays the matching exit slide. View ids and image
 * resources come from helper classes in com.umeng.ad.d, and each control's behaviour lives in a
 * separate listener class that is handed this activity.
 */
package com.umeng.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.ad.d.a;
import com.umeng.ad.d.b;
import com.umeng.ad.d.c;

public class AdDetailActivity extends Activity {
    WebView webView;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private ViewGroup animatedLayout;

    ProgressBar progressBar;
    ViewGroup toolbarLayout;
    private ImageView closeButton;
    private ImageView refreshButton, backButton, forwardButton;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AdConstants.UserExit) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swaps each navigation button between two images depending on whether the WebView has history
     * in that direction, so it has to run again whenever the page history changes.
     */
    final void updateNavigationButtons() {
        if (this.webView.canGoBack()) {
            this.backButton.setImageResource(a.f(this));
        } else {
            this.backButton.setImageResource(a.g(this));
        }
        if (this.webView.canGoForward()) {
            this.forwardButton.setImageResource(a.h(this));
        } else {
            this.forwardButton.setImageResource(a.i(this));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(c.a(this));
        // Type 0 is Animation.ABSOLUTE, so the values are pixels: with ANIM_UP the layout enters
        // from 800 px below its place and moves up to 0 over 600 ms, and it exits by sliding 800
        // px down. ANIM_DOWN uses -800 so both moves are mirrored above.
        if (AdConstants.AnimationType == AdConstants.ANIM_UP) {
            enterAnimation = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 800.0f, 0, 0.0f);
            enterAnimation.setDuration(600);
            enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            exitAnimation =
                    new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 0.0f, 0, 800.0f);
            exitAnimation.setDuration(600);
            exitAnimation.setInterpolator(new AccelerateInterpolator());
        } else if (AdConstants.AnimationType == AdConstants.ANIM_DOWN) {
            enterAnimation =
                    new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, -800.0f, 0, 0.0f);
            enterAnimation.setDuration(600);
            enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            exitAnimation =
                    new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 0.0f, 0, -800.0f);
            exitAnimation.setDuration(600);
            exitAnimation.setInterpolator(new AccelerateInterpolator());
        }

        // The exit listener is attached only on this path, and finishWithAnimation never calls
        // finish itself here; it only starts exitAnimation, so whatever follows the slide depends
        // on the listener set on this line.
        if (AdConstants.AnimationType != AdConstants.ANIM_NONE) {
            exitAnimation.setAnimationListener(new b_2(this));
            animatedLayout = (ViewGroup) findViewById(b.g(this));
            animatedLayout.startAnimation(enterAnimation);
        }
        progressBar = (ProgressBar) findViewById(b.h(this));
        progressBar.setOnTouchListener(new c_2(this));

        toolbarLayout = (ViewGroup) findViewById(b.i(this));
        this.webView = (WebView) findViewById(b.j(this));

        // JavaScript and the WebViewClient are set before loadUrl so that they already apply to
        // the first page load.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new AdDetailActivity$a(this));

        Intent intent = getIntent();
        // If the Intent has no extra under AdConstants.URL, getStringExtra returns null and that
        // null goes straight to loadUrl.
        this.webView.loadUrl(intent.getStringExtra(AdConstants.URL));

        this.closeButton = (ImageView) findViewById(b.k(this));
        this.closeButton.setOnClickListener(new d_2(this));
        this.refreshButton = (ImageView) findViewById(b.l(this));
        this.refreshButton.setOnClickListener(new e(this));

		// Each navigation control and the WebView's chrome and download callbacks get their own
		// listener object built with this activity, which gives them access to webView and the
		// other package-visible fields.
		this.backButton = (ImageView) findViewById(b.m(this));
		this.backButton.setOnClickListener(new f(this));
		this.forwardButton = (ImageView) findViewById(b.n(this));
		this.forwardButton.setOnClickListener(new g(this));
		this.webView.setWebChromeClient(new h(this));
		this.webView.setDownloadListener(new i(this));

    }

    /**
     * With ANIM_NONE the activity closes at once; otherwise exitAnimation, built in onCreate to
     * match the enter direction, is played on the same layout.
     */
    final void finishWithAnimation() {
        if (AdConstants.AnimationType == AdConstants.ANIM_NONE) {
            finish();
        } else {
            animatedLayout.startAnimation(exitAnimation);
        }
    }
}
