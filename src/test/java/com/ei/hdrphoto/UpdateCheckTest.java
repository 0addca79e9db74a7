/*
 * Drives Home and Setting under Robolectric to check the update prompt and the feedback mail. Home
 * is built twice, first with no server response and then with one. The test then follows the
 * update dialog's positive button to the view intent it starts, and finally Setting's feedback
 * click to its mail intent.
 */
package com.ei.hdrphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ei.hdrphoto.setting.SettingActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home's update check and Setting's feedback, through the umeng stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@After
	public void tearDown() {
		// Clears the response set during the test so later tests build Home with no pending
		// update.
		UmengUpdateAgent.setServerResponse(null);
	}

	@Test
	public void homeShowsTheUpdateDialogOnlyForANewerVersionAndSettingOpensFeedback() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		Host.settle(0);
		// With no response set, building Home must show no alert dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		UmengUpdateAgent.setServerResponse(new UpdateResponse("2.0", "Faster HDR merging.",
				"https://photoapp.example/download"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Host.settle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster HDR merging.", shadowOf(dialog).getMessage().toString());
		// Clicking the positive button must start an ACTION_VIEW intent on the response's download
		// address.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(0);
		Intent download = Host.nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://photoapp.example/download", download.getDataString());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.feedback).performClick();
		Intent mail = Host.nextStarted(setting);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
	}
}
