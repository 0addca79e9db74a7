/*
 * Robolectric tests of the share screen: showing the picture, waiting for a pending save before
 * uploading, editing text, signing platforms in through the web sign-in screen, sending, and
 * location. The static helpers are shared with AtFriendTest and are meant to run in order. picture
 * sets App.pictureInfo, and openShare builds the screen that reads it. signInFromShare clicks a
 * platform's login image, plays the sign-in page and hands its result back. Tokens and their
 * expiry live in default shared preferences, which pref and expiry read, and ShadowEIShare records
 * posts, follows and uploaded photos for the asserts.
 */
package com.ei.hdrphoto.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.share.ShadowEIShare;
import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The share screen, sign-in, sending and their rules, against the platforms' stand-in (ShadowEIShare). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.freshPlatforms();
		Host.mountStorage();
		// These counters are static and survive between tests, so each test starts with no pending
		// save and no picture.
		ShareV2Activity.pendingRequests = 0;
		App.pictureInfo = null;
	}

	/** App.pictureInfo as the editor's save task leaves it; the share copy is written unless pending. */
	static PictureInfo picture(boolean saved) throws Exception {
		PictureInfo info = new PictureInfo();
		// The album folder may not exist yet on freshly mounted storage.
		File dir = new File(App.albumPath);
		dir.mkdirs();
		info.setPath(new File(dir, "IMG_1.jpg").getPath());
		info.setWidth(800);
		info.setHeight(600);
		// 80×60 keeps the 800×600 ratio; the share screen shows this bitmap, which the first test
		// checks by its width.
		Bitmap thumb = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(0xff3366cc);
		info.setShareTumbnail(thumb);
		// An unsaved picture gets no share path, so the screen must wait until writeShareCopy and
		// decrementPending have run.
		if (saved) {
			writeShareCopy(info);
		}
		App.pictureInfo = info;
		return info;
	}

	static void writeShareCopy(PictureInfo info) throws Exception {
		File share = new File(App.albumPath, "IMG_1_share.jpg");
		try (FileOutputStream out = new FileOutputStream(share)) {
			// The uploaded file is compared byte for byte with this JPEG, so it has to exist
			// before the upload starts.
			info.getShareTumbnail().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		info.setSharePath(share.getPath());
		info.setIsSaved(true);
	}

	/** Opens the share screen as the editor's share button does, with the text box focused. */
	static ShareV2Activity openShare() {
		// setup() takes the activity through create, start and resume, so its views and its first
		// asynchronous work are live.
		ShareV2Activity share = Robolectric.buildActivity(ShareV2Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareV2Activity.class)).setup().get();
		shadowOf(share).setCurrentFocus(share.findViewById(R.id.share_content));
		return share;
	}

	/** Opens the sign-in screen the way `from` asks for it; the user signs in (or refuses) on the page. */
	static ShareAuthenticationActivity openAuth(Activity from) throws Exception {
		// This consumes the queued Intent, unlike the peek that callers use when they need the
		// request again for receiveResult.
		Intent intent = Host.nextStarted(from);
		assertEquals(ShareAuthenticationActivity.class.getName(), intent.getComponent().getClassName());
		ShareAuthenticationActivity auth = (ShareAuthenticationActivity) Host.open(intent);
		Host.settle(100);
		// A login page that cannot be reached finishes the activity without loading anything, so
		// waiting for a URL alone would never succeed.
		Host.until(() -> shadowOf(auth.webView).getLastLoadedUrl() != null || auth.isFinishing());
		return auth;
	}

	/** Plays the sign-in page up to its callback page, whose text the page's script hands to the app. */
	static void playSignIn(ShareAuthenticationActivity auth, boolean allow) {
		WebView web = auth.webView;
		String login = shadowOf(web).getLastLoadedUrl();
		// The login address is turned into the callback address for a granted or a refused
		// sign-in.
		String callback = allow ? ShadowEIShare.signIn(login) : ShadowEIShare.deny(login);
		// Finishing the callback page makes the screen ask its script for the page text;
		// Robolectric's WebView runs no script, so the interface method is then called by hand
		// with that text.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		assertEquals("javascript:callback.onCodeResult(document.body.innerText);", shadowOf(web).getLastLoadedUrl());
		((ShareAuthenticationActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("callback"))
				.onCodeResult(ShadowEIShare.callbackPage(callback));
	}

	/** Signs a platform in from the share screen's login image and hands the result back. */
	static void signInFromShare(ShareV2Activity share, int sns, int imageId) throws Exception {
		share.findViewById(imageId).performClick();
		// Peek, so that the same request can still be answered by receiveResult after openAuth has
		// taken the Intent.
		Intent request = shadowOf(share).peekNextStartedActivityForResult().intent;
		ShareAuthenticationActivity auth = openAuth(share);
		playSignIn(auth, true);
		// The auth result Intent is handed back as the screen would get it; the sns code then keys
		// the selected platform.
		shadowOf(share).receiveResult(request, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		assertTrue(share.selectedPlatforms.containsKey(sns));
	}

	private String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	private long expiry(String name) {
		// The expiry is an absolute time stored under the platform name plus "_invalidate_time"; 0
		// means none is saved.
		return PreferenceManager.getDefaultSharedPreferences(app).getLong(name + "_invalidate_time", 0);
	}

	// Job 1: thumbnail, the upload waits for the pending save, then text counter, #topic, preview zoom.
	@Test
	public void shareScreenWaitsForSaveUploadsAndEditsText() throws Exception {
		PictureInfo info = picture(false);
		// Marked pending before the screen opens, so it starts in the waiting state with back and
		// home disabled.
		ShareV2Activity.incrementPending();
		ShareV2Activity share = openShare();
		assertEquals(80, ((BitmapDrawable) ((ImageView) share
				.findViewById(R.id.share_photo_iv)).getDrawable()).getBitmap().getWidth());
		assertFalse(share.backButton.isEnabled());
		assertFalse(share.homeButton.isEnabled());
		// Even after 300 ms nothing is uploaded while the save is still pending.
		Host.settle(300);
		assertNull(share.uploadResult);
		assertTrue(ShadowEIShare.posts().isEmpty());

		// The copy must exist before the count drops to zero, because the upload reads it.
		writeShareCopy(info);
		ShareV2Activity.decrementPending();
		Host.until(() -> share.uploadResult != null);
		assertTrue(share.backButton.isEnabled());
		assertTrue(share.homeButton.isEnabled());
		assertEquals(R.drawable.share_picture_saved, shadowOf(share.tipImage.getDrawable()).getCreatedFromResId());
		assertTrue(share.uploadResult.isSuccess());
		assertEquals("image/jpeg", share.uploadResult.getMinitype());
		assertArrayEquals(Files.readAllBytes(new File(info.getSharePath()).toPath()),
				Files.readAllBytes(ShadowEIShare.photo(share.uploadResult.getFileid()).toPath()));

		EditText content = share.contentEdit;
		content.setText("Sunset");
		assertEquals("6/100", share.countText.getText().toString());
		// The topic button inserts "##" and leaves the cursor between the signs: "Sunset" is 6
		// characters, so the cursor sits at 7 and the count becomes 8.
		share.findViewById(R.id.share_emoji_iv).performClick();
		assertEquals("Sunset##", content.getText().toString());
		assertEquals(7, content.getSelectionStart());
		assertEquals("8/100", share.countText.getText().toString());

		share.findViewById(R.id.share_photo_iv).performClick();
		Host.settle(50);
		// 400 ms lets the zoom animation finish before the visibility check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.VISIBLE, share.previewImage.getVisibility());
		// Back first closes the preview instead of leaving the screen.
		share.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.INVISIBLE, share.previewImage.getVisibility());
		assertFalse(share.isFinishing());
	}

	// Job 2: sign in from the share screen; token saved with expiry, platform selected, follow sent.
	@Test
	public void signInSavesTokenShowsPlatformAndFollows() throws Exception {
		picture(true);
		// With follow_us on, a successful sign-in also sends a follow for that platform.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("follow_us", true).commit();
		ShareV2Activity share = openShare();
		Host.until(() -> share.uploadResult != null);
		View image = share.findViewById(R.id.share_platform_6_iv);
		View box = share.findViewById(R.id.share_platform_6_cb);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Signed out: the login image shows and the check box is hidden.
		assertEquals(View.INVISIBLE, box.getVisibility());

		image.performClick();
		Intent request = shadowOf(share).peekNextStartedActivityForResult().intent;
		assertEquals(6, request.getIntExtra("select_platform", -1));
		ShareAuthenticationActivity auth = openAuth(share);
		assertTrue(shadowOf(auth.webView).getLastLoadedUrl().startsWith("http://api.share-en.example/index.php/login?sns=6"));
		// Taken before sign-in, so the expiry can be checked as about one hour later, within 5 s.
		long before = System.currentTimeMillis();
		playSignIn(auth, true);
		assertTrue(auth.isFinishing());
		// 40 marks a granted sign-in.
		assertEquals(40, shadowOf(auth).getResultIntent().getIntExtra("response_code", 0));
		// The token is stored under platform 6's preference key.
		assertNotNull(pref("twitter"));
		assertTrue(Math.abs(expiry("twitter") - (before + 3600 * 1000L)) < 5000);
		// The follow is sent asynchronously, hence the wait.
		Host.until(() -> ShadowEIShare.follows().contains(6));

		// Only after the result reaches the share screen does it swap the image for a checked box
		// and mark the send button selected.
		shadowOf(share).receiveResult(request, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertEquals(View.VISIBLE, box.getVisibility());
		assertTrue(((CheckBox) box).isChecked());
		assertTrue(share.findViewById(R.id.share_send_btn).isSelected());
	}

	// Rule: a refused sign-in gives 32, an unreachable login page 24; neither saves a token.
	@Test
	public void failedSignInGives32AndNoLoginPage24() throws Exception {
		picture(true);
		ShareV2Activity share = openShare();
		share.findViewById(R.id.share_platform_0_iv).performClick();
		ShareAuthenticationActivity auth = openAuth(share);
		playSignIn(auth, false);
		assertEquals(32, shadowOf(auth).getResultIntent().getIntExtra("response_code", 0));
		assertNull(pref("sina"));

		// With the platforms offline the login page cannot load, so openAuth returns on its
		// finishing branch.
		ShadowEIShare.setOnline(false);
		share.findViewById(R.id.share_platform_1_iv).performClick();
		auth = openAuth(share);
		assertTrue(auth.isFinishing());
		assertEquals(24, shadowOf(auth).getResultIntent().getIntExtra("response_code", 0));
		assertNull(pref("qq"));
	}

	// Job 5: one post per chosen platform with its own mention form, the success toast, then the screen closes.
	@Test
	public void sendPostsToEachPlatformWithItsMentions() throws Exception {
		picture(true);
		ShareV2Activity share = openShare();
		Host.until(() -> share.uploadResult != null);
		signInFromShare(share, 0, R.id.share_platform_0_iv);
		signInFromShare(share, 1, R.id.share_platform_1_iv);
		signInFromShare(share, 5, R.id.share_platform_5_iv);
		// Friends are set straight on the platform objects, skipping the picker; each one comes
		// from a search of that platform's friends.
		SharePlatform sina = SharePlatform.getPlatform(app, 0);
		SharePlatform qq = SharePlatform.getPlatform(app, 1);
		HashMap<String, FriendInfo> pick = new HashMap<>();
		pick.put("s101", sina.fetchFriends("Bob").get(0));
		sina.setFriends(pick);
		pick.clear();
		pick.put("q200", qq.fetchFriends("carol").get(0));
		qq.setFriends(pick);

		share.contentEdit.setText("Hello");
		share.findViewById(R.id.share_send_btn).performClick();
		Host.until(() -> ShadowEIShare.posts().size() == 3 && ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		Map<Integer, ShadowEIShare.Post> bySns = new HashMap<>();
		for (ShadowEIShare.Post post : ShadowEIShare.posts()) {
			bySns.put(post.sns, post);
			assertEquals(share.uploadResult.getFileid(), post.fileId);
			assertEquals("image/jpeg", post.type);
		}
		// Each platform writes mentions in its own form: "@Bob" by nickname on 0, "@carol_qq" on 1
		// for the friend found as "carol", and plain text on 5, which has no friends set.
		assertEquals("Hello@Bob", bySns.get(0).text);
		assertEquals(Arrays.asList("s101"), bySns.get(0).mentions);
		assertEquals("Hello@carol_qq", bySns.get(1).text);
		assertEquals(Arrays.asList("q200"), bySns.get(1).mentions);
		assertEquals("Hello", bySns.get(5).text);
		// The screen closes on its own after the success toast, within 1.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(share.isFinishing());
	}

	// Rule: a token the platform refuses (-1) is cleared; mixed results list each platform.
	@Test
	public void refusedTokenIsClearedAndMixedResultsListed() throws Exception {
		picture(true);
		// A token the platforms never issued: it still looks valid for an hour, so platform 1
		// shows a check box and is sent to, but its post is refused.
		SharePlatform.getPlatform(app, 1).saveToken("not-issued", 3600);
		ShareV2Activity share = openShare();
		Host.until(() -> share.uploadResult != null);
		signInFromShare(share, 0, R.id.share_platform_0_iv);
		// Clicking the box selects platform 1 without signing in again.
		share.findViewById(R.id.share_platform_1_cb).performClick();
		share.contentEdit.setText("Hi");
		share.findViewById(R.id.share_send_btn).performClick();
		Host.until(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
		assertEquals(app.getString(R.string.sina) + app.getString(R.string.share_success),
				messageOf(ShadowDialog.getLatestDialog()).split("\n")[0]);
		assertTrue(messageOf(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.qq) + app.getString(R.string.share_failed)));
		assertEquals(1, ShadowEIShare.posts().size());
		assertEquals(0, ShadowEIShare.posts().get(0).sns);
		// The refused token and its expiry are both cleared, while platform 0's token stays.
		assertNull(pref("qq"));
		assertEquals(0, expiry("qq"));
		assertNotNull(pref("sina"));
		// Mixed results keep the screen open, unlike the all-success case.
		assertFalse(share.isFinishing());
	}

	/**
	 * Reads the message text from the ChoiceDialog layout.
	 */
	private static String messageOf(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message_view)).getText().toString();
	}

	// Job 4: the GPS box fetches the location, which the post carries; with GPS and network off, the dialog opens the security settings.
	@Test
	public void gpsBoxGetsLocationOrOpensSecuritySettings() throws Exception {
		picture(true);
		ShareV2Activity share = openShare();
		Host.until(() -> share.uploadResult != null);
		signInFromShare(share, 5, R.id.share_platform_5_iv);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Kept so the network can be turned back on after the settings check.
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// GPS, network location and connectivity are all off, which is the case that leads to the
		// settings dialog.
		network.setActiveNetworkInfo(null);
		share.gpsCheckBox.performClick();
		// The box does not stay checked when no location can be had.
		assertFalse(share.gpsCheckBox.isChecked());
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.gps_network_off), messageOf(dialog));
		dialog.findViewById(R.id.positive_button).performClick();
		// The dialog's positive button opens the security settings screen.
		assertEquals("android.settings.SECURITY_SETTINGS", Host.nextStarted(share).getAction());

		network.setActiveNetworkInfo(online);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		share.gpsCheckBox.performClick();
		// The loading image shows while the location is fetched and hides once share.location is
		// set.
		assertEquals(View.VISIBLE, share.gpsLoadingImage.getVisibility());
		Host.until(() -> share.location != null);
		assertEquals(View.INVISIBLE, share.gpsLoadingImage.getVisibility());
		share.contentEdit.setText("Here");
		share.findViewById(R.id.share_send_btn).performClick();
		// Also waits for the progress dialog to close, so that the toast checked next belongs to
		// this send.
		Host.until(() -> ShadowEIShare.posts().size() == 1 && !share.progressDialog.isShowing());
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertEquals("31.25", ShadowEIShare.posts().get(0).latitude);
		assertEquals("121.5", ShadowEIShare.posts().get(0).longitude);
	}

	// Rule: a token within five minutes of its end counts as signed out and is cleared.
	@Test
	public void expiringTokenCountsAsSignedOut() {
		// 200 s falls inside the five-minute (300 s) margin, so platform 0 counts as signed out
		// when the screen opens and its token is removed; 3600 s falls outside it and the token
		// stays.
		SharePlatform.getPlatform(app, 0).saveToken("t1", 200);
		SharePlatform.getPlatform(app, 1).saveToken("t2", 3600);
		ShareV2Activity share = openShare();
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_platform_0_iv).getVisibility());
		assertEquals(View.INVISIBLE, share.findViewById(R.id.share_platform_0_cb).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_platform_1_cb).getVisibility());
		assertNull(pref("sina"));
		assertEquals("t2", pref("qq"));
	}
}
