/*
 * Tests the share-account toggles of SettingShareActivity. signIn taps a signed-out toggle and
 * opens the ShareAuthenticationActivity it starts. It then feeds the web view a sign-in or refusal
 * URL built by ShadowEIShare, calls the page's JavaScript callback, and passes the sign-in
 * screen's result back to the accounts screen. setUp resets the platforms with Host.freshPlatforms
 * so sign-in state does not carry over between tests.
 */
package com.ei.hdrphoto.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.query.FriendQuery;
import com.ei.hdrphoto.share.ShareAuthenticationActivity;
import com.ei.share.ShadowEIShare;
import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 6: the share accounts screen, signing in through the sign-in screen and the share server
 * stand-in; and the sharing issue's logout (token, cookies and that platform's recent friends).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingShareTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.freshPlatforms();
	}

	/**
	 * The toggle id is looked up by name: "setting_share_platform" plus the number, for example
	 * setting_share_platform5 for platform 5.
	 */
	private static ToggleButton toggle(Activity screen, int platform) {
		return (ToggleButton) screen.findViewById(screen.getResources().getIdentifier(
				"setting_share_platform" + platform, "id", screen.getPackageName()));
	}

	/**
	 * Taps a signed-out platform's toggle (it stays off), plays the sign-in page (signs in or
	 * refuses) and hands the sign-in screen's result back to the accounts screen.
	 */
	private static void signIn(SettingShareActivity accounts, int platform, boolean accept) throws Exception {
		toggle(accounts, platform).performClick();
		// The toggle stays off until a successful result comes back from the sign-in screen.
		assertFalse(toggle(accounts, platform).isChecked());
		Intent start = Host.nextStarted(accounts);
		// The sign-in screen must be told through select_platform which platform's login page to
		// load.
		assertEquals(platform, start.getIntExtra("select_platform", -1));
		ShareAuthenticationActivity auth = (ShareAuthenticationActivity) Host.open(start);
		Host.settle(300);
		WebView web = (WebView) auth.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		String login = page.getLastLoadedUrl();
		String callback = accept ? ShadowEIShare.signIn(login) : ShadowEIShare.deny(login);
		// onPageFinished is called by hand with the callback URL, as the web view would call it
		// after loading. The screen answers by loading a javascript: URL into the page.
		page.getWebViewClient().onPageFinished(web, callback);
		assertTrue(page.getLastLoadedUrl().startsWith("javascript:callback.onCodeResult"));
		((ShareAuthenticationActivity.JavascriptInterface) page.getJavascriptInterface("callback"))
				.onCodeResult(ShadowEIShare.callbackPage(callback));
		// A finishing screen has set its result. receiveResult then delivers that code and intent
		// to the accounts screen as its activity result.
		assertTrue(auth.isFinishing());
		shadowOf(accounts).receiveResult(start, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	@Test
	public void togglesShowSignInStateSignInOutAndFailedSignInStaysOff() throws Exception {
		SettingActivity settings = SettingTest.openSettings();
		settings.findViewById(R.id.share).performClick();
		Intent accountsIntent = Host.nextStarted(settings);
		SettingShareActivity accounts = (SettingShareActivity) Host.open(accountsIntent);
		for (int id : SharePlatform.PLATFORM_IDS) {
			assertFalse(toggle(accounts, id).isChecked());
		}

		signIn(accounts, 5, true);
		assertTrue(toggle(accounts, 5).isChecked());
		assertTrue(SharePlatform.getPlatform(context, 5).isLoggedIn());

		// Opening the screen again shows that toggle state is read fresh: only platform 5 is on.
		accounts = (SettingShareActivity) Host.open(accountsIntent);
		for (int id : SharePlatform.PLATFORM_IDS) {
			assertEquals(id == 5, toggle(accounts, id).isChecked());
		}
		// The same friend is stored under two platform names, and a cookie is set, so the logout
		// can be seen clearing only the signed-out platform's data.
		FriendInfo friend = new FriendInfo();
		friend.setFriendId("f1");
		FriendQuery.findOrInsert(context, friend, "facebook");
		FriendQuery.findOrInsert(context, friend, "qq");
		CookieManager.getInstance().setCookie("http://api.share-en.example/", "session=abc");
		toggle(accounts, 5).performClick();
		assertFalse(toggle(accounts, 5).isChecked());
		assertFalse(SharePlatform.getPlatform(context, 5).isLoggedIn());
		assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("facebook", null));
		assertFalse(CookieManager.getInstance().hasCookies());
		// After logout, queryByPlatform returns null for that name rather than an empty list,
		// while the other name keeps its one friend.
		assertNull(FriendQuery.queryByPlatform(context, "facebook"));
		assertEquals(1, FriendQuery.queryByPlatform(context, "qq").size());

		// A refused sign-in leaves platform 6 off and signed out, and shows the oauth_auth_fail_2
		// text in a dialog.
		signIn(accounts, 6, false);
		assertFalse(toggle(accounts, 6).isChecked());
		assertFalse(SharePlatform.getPlatform(context, 6).isLoggedIn());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_view);
		assertEquals(context.getString(R.string.oauth_auth_fail_2), message.getText().toString());
	}
}
