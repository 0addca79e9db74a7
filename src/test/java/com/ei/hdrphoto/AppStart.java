package com.ei.hdrphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The start: runs the app from its launcher entry as Android would. App is created, the launcher
 * activity opens with external storage mounted, and each activity it starts is opened in turn.
 * Prints each screen's class and writes a PNG of each screen to the folder in -Dstart.out
 * (target/screens by default). Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void startsFromLauncherToHome() throws Exception {
		// Mounted before anything starts, so the app sees external storage from its first screen.
		Host.mountStorage();
		File out = new File(System.getProperty("start.out", "target/screens"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Exactly one launcher entry; otherwise it would be unclear which screen starts first.
		assertEquals(1, entries.size());
		// Made explicit so Host.open starts that activity.
		launcher.setClassName(entries.get(0).activityInfo.packageName, entries.get(0).activityInfo.name);

		Intent next = launcher;
		Activity screen = null;
		// At most 8 screens, so a chain that keeps starting activities still ends; it stops early
		// when a screen starts nothing.
		for (int step = 0; next != null && step < 8; step++) {
			screen = Host.open(next);
			Host.settle(1500);
			System.out.println("screen " + step + ": " + screen.getClass().getName());
			Host.screenshot(screen, out, step + "_" + screen.getClass().getSimpleName());
			next = Host.nextStarted(screen);
		}
		assertNotNull(screen);
		// The chain must end on Home; only the last screen opened is checked.
		assertEquals(HomeActivity.class, screen.getClass());
	}
}
