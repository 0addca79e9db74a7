/*
 * Drives the recommended-apps screen under Robolectric against an ApiServer that is fed from a
 * data folder and started with port 0. setUp mounts storage and gives the shadow telephony service
 * a fixed device id before each test. openFromHome starts the server, points the api.host system
 * property at it, and only then reaches the screen by clicking Home's button. tearDown clears the
 * property and stops whichever server the test started. Helpers count getapps requests in the
 * server's log and wait on list rows and on the first row's icon.
 */
package com.ei.hdrphoto.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.server.ApiServer;
import com.ei.hdrphoto.share.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

/** The recommended apps screen, opened from Home, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppsTest {

	/**
	 * A fresh folder per test; the error test uses one as a data directory with nothing in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	/**
	 * Every test must assign this before tearDown calls stop on it, either directly or through
	 * openFromHome.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.mountStorage();
		// The click report checked later must carry this same id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	@After
	public void tearDown() {
		// Clearing the property keeps one test's server address out of the next test.
		System.clearProperty("api.host");
		server.stop();
	}

	@Test
	public void tabsListAppsWithIconsAndATapOpensAndReportsTheApp() throws Exception {
		RecommendAppsActivity screen = openFromHome(new File("src/test/resources/server"));
		ListView list = screen.getListView();
		awaitRows(list, 3);
		assertEquals("Photo Booth", ((TextView) row(list, 0).findViewById(R.id.app_title)).getText().toString());
		assertEquals("Fun frames and stickers for your photos.",
				((TextView) row(list, 0).findViewById(R.id.app_description)).getText().toString());
		// The icon comes over HTTP, corners rounded.
		Bitmap icon = awaitIcon(list);
		assertEquals(72, icon.getWidth());
		// The pixel at (0, 0) lies in a rounded corner, so it is transparent; (36, 36) is the
		// centre of the 72-pixel icon.
		assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
		assertEquals(220, Color.red(icon.getPixel(36, 36)));

		screen.findViewById(R.id.hot_category).performClick();
		awaitRows(list, 2);
		assertEquals("Word Puzzle", ((TextView) row(list, 1).findViewById(R.id.app_title)).getText().toString());
		screen.findViewById(R.id.all_category).performClick();
		awaitRows(list, 3);
		// Visiting all, hot and all again gives only two getapps requests, so one tab view came
		// without a new fetch; the refresh then makes the third.
		assertEquals(2, getAppsRequests());
		screen.findViewById(R.id.refresh_button).performClick();
		Host.until(() -> getAppsRequests() == 3);
		awaitRows(list, 3);

		// Position 1 is the second row, and the dialog's positive button opens that app's link.
		list.performItemClick(row(list, 1), 1, 1);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.positive_button).performClick();
		Intent open = Host.nextStarted(screen);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://apps.example/night-sky", open.getDataString());
		// The click report reaches the server after the intent starts, so the test waits for it to
		// be recorded.
		Host.until(() -> !server.clicks().isEmpty());
		Map<String, String> click = server.clicks().get(0);
		assertEquals("102", click.get("appId"));
		assertEquals("356938035643809", click.get("deviceId"));

		screen.findViewById(R.id.btn_home).performClick();
		Intent home = Host.nextStarted(screen);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void serverErrorLeavesTheEmptyView() throws Exception {
		// An empty folder gives the server nothing to serve for getapps; exactly one request shows
		// that the failure is not retried.
		RecommendAppsActivity screen = openFromHome(folder.newFolder("no-data"));
		Host.until(() -> screen.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.getListView().getVisibility());
		assertEquals(1, getAppsRequests());
	}

	/**
	 * Icons the server lacks (404) give back their connections, answer read: more of them than the
	 * pool holds, and an icon still comes, without waiting out a 30 s read on a reused connection.
	 */
	@Test
	public void missingIconsLeaveLaterIconsLoading() throws Exception {
		server = new ApiServer(new File("src/test/resources/server")).start(0);
		BitmapCache icons = BitmapCache.getInstance();
		long start = System.currentTimeMillis();
		// Eleven missing icons are requested, more than the connection pool holds.
		for (int i = 0; i < 11; i++) {
			icons.getBitmap(server.baseUrl() + "/icons/missing_" + i + ".png");
		}
		Host.until(() -> server.requests().size() == 11);
		String icon = server.baseUrl() + "/icons/photo_booth.png";
		Host.until(() -> icons.getBitmap(icon) != null);
		// A limit of 20 s stays below the 30 s read that a stuck reused connection would cost.
		assertTrue(System.currentTimeMillis() - start < 20000);
	}

	/**
	 * The property must be set before HomeActivity is built, so the screen it opens reaches this
	 * server.
	 */
	private RecommendAppsActivity openFromHome(File data) throws Exception {
		server = new ApiServer(data).start(0);
		System.setProperty("api.host", server.baseUrl());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_hot_app_btn).performClick();
		return (RecommendAppsActivity) Host.open(Host.nextStarted(home));
	}

	private int getAppsRequests() {
		int count = 0;
		for (String request : server.requests()) {
			// Matches on the request-line prefix, so icon and click requests are not counted.
			if (request.startsWith("GET /apprecommend/getapps?")) {
				count++;
			}
		}
		return count;
	}

	private static void awaitRows(ListView list, int rows) {
		// Checking the child count as well as the adapter count means the rows are laid out, not
		// only loaded.
		Host.until(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
	}

	private static View row(ListView list, int position) {
		// getChildAt indexes visible children, so position 1 with first visible position 0 maps to
		// child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static Bitmap awaitIcon(ListView list) {
		// Waiting for width 72 keeps an earlier drawable of another size from being taken as the
		// icon.
		Host.until(() -> icon(list) instanceof BitmapDrawable && ((BitmapDrawable) icon(list)).getBitmap().getWidth() == 72);
		return ((BitmapDrawable) icon(list)).getBitmap();
	}

	private static Drawable icon(ListView list) {
		return ((ImageView) row(list, 0).findViewById(R.id.app_icon)).getDrawable();
	}
}
