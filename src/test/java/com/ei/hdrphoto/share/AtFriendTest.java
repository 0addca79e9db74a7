/*
 * Robolectric tests of the friend picker that the share screen's @ button starts for a result, and
 * of the text limit that mentions count against. Each test builds the share screen with
 * ShareTest's static helpers and signs in platforms 0 and 1. It then opens the picker from the
 * Intent the share screen queued, and polls with Host.until because friend lists load
 * asynchronously. Picks are checked twice: in the recent-friends table through FriendQuery, and
 * back on the share screen as the badge and the characters-left counter.
 */
package com.ei.hdrphoto.share;

import static com.ei.hdrphoto.share.ShareTest.openShare;
import static com.ei.hdrphoto.share.ShareTest.picture;
import static com.ei.hdrphoto.share.ShareTest.signInFromShare;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.query.FriendQuery;
import com.ei.share.ShadowEIShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The @friends picker (AtFriendActivity) and the text limits, against the platforms' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AtFriendTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.mountStorage();
		Host.freshPlatforms();
		// These fields are static, so a pending save or picture left by an earlier test would
		// otherwise change how the share screen opens.
		ShareV2Activity.pendingRequests = 0;
		App.pictureInfo = null;
	}

	/**
	 * Reads the adapter as it is now, in display order, so callers wait with Host.until before
	 * comparing.
	 */
	private static List<String> names(AtFriendActivity at) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < at.friendAdapter.getCount(); i++) {
			names.add(at.friendAdapter.getFriend(i).getNickName());
		}
		return names;
	}

	private static void choose(AtFriendActivity at, int position) {
		ListView list = at.getListView();
		// Only the position matters here; the view is null and the id just repeats the position.
		list.performItemClick(null, position, position);
	}

	/** Sina and QQ signed in and chosen on the share screen, text typed, @ pressed. */
	private ShareV2Activity shareWithSinaAndQq(String text) throws Exception {
		picture(true);
		ShareV2Activity share = openShare();
		signInFromShare(share, 0, R.id.share_platform_0_iv);
		signInFromShare(share, 1, R.id.share_platform_1_iv);
		share.contentEdit.setText(text);
		// The @ button only queues the picker Intent; the tests open it themselves with Host.open.
		share.findViewById(R.id.share_at_iv).performClick();
		return share;
	}

	// Job 3: the platform's friends sorted by initial, letter jump, search, recent ones from the
	// database; the chosen friends come back as mentions and go into the recent table.
	@Test
	public void pickFriendsFromListSearchAndRecent() throws Exception {
		ShareV2Activity share = shareWithSinaAndQq("Hi");
		// Peeking leaves the Intent queued, so Host.nextStarted below still takes the same
		// request.
		Intent request = shadowOf(share).peekNextStartedActivityForResult().intent;
		assertArrayEquals(new int[] { 0, 1 }, request.getIntArrayExtra("platformCodes"));
		// The picker is told the current text length: "Hi" is 2 characters.
		assertEquals(2, request.getIntExtra("input_length", -1));
		AtFriendActivity at = (AtFriendActivity) Host.open(Host.nextStarted(share));
		Host.until(() -> at.friendAdapter.getCount() == 12);
		// Sorted by initial, with the digit-led name ahead of the letters.
		assertEquals(List.of("7days", "Alice", "Bob", "Brenda", "Chen Jie"), names(at).subList(0, 5));
		assertEquals("Zhang Wei", names(at).get(11));

		View letters = at.findViewById(R.id.letter_container);
		// Splits the letter bar into 27 equal rows and touches the middle of the third one (2.5
		// rows down); the list jumps to position 2, Bob, the first B name in the sort above.
		float y = at.findViewById(R.id.lb_letter).getHeight() * 2.5f / 27;
		Host.touch(letters, MotionEvent.ACTION_DOWN, 5, y);
		Host.settle(50);
		assertEquals(2, at.getListView().getFirstVisiblePosition());

		choose(at, 2);
		at.findViewById(R.id.bt_group_friends).performClick();
		assertEquals(View.VISIBLE, at.findViewById(R.id.search_container).getVisibility());
		((EditText) at.findViewById(R.id.search_input)).setText("zh");
		at.findViewById(R.id.bt_search).performClick();
		Host.until(() -> at.friendAdapter.getCount() == 1);
		assertEquals("Zhang Wei", at.friendAdapter.getFriend(0).getNickName());
		// Bob came from the list and Zhang Wei from the search, both on the first platform.
		choose(at, 0);

		at.findViewById(R.id.bt_platform_second).performClick();
		Host.until(() -> names(at).equals(List.of("Carol", "Dave", "Li Na")));
		choose(at, 0);
		// Confirming stores the choices as recent friends: Bob and Zhang Wei for the first
		// platform, Carol (q200) for the second.
		at.findViewById(R.id.bt_confirm).performClick();
		assertTrue(at.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
		assertEquals(2, FriendQuery.queryByPlatform(app, "sina").size());
		assertEquals("q200", FriendQuery.queryByPlatform(app, "qq").get(0).getFriendId());

		shadowOf(share).receiveResult(request, Activity.RESULT_OK, null);
		TextView badge = (TextView) share.findViewById(R.id.share_badge_tv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Three mentions in all: two on the first platform and one on the second.
		assertEquals("3", badge.getText().toString());
		// The limit is cut by the longest per-platform mention text, because each platform gets
		// its own form: 14 characters against 9, so 100 − 14 = 86 and the counter reads "2/86".
		int longest = Math.max("@Bob@Zhang Wei".length(), "@carol_qq".length());
		assertEquals("2/" + (100 - longest), share.countText.getText().toString());

		AtFriendActivity again = (AtFriendActivity) Host.open(request);
		Host.until(() -> again.friendAdapter.getCount() == 12);
		// With the picks saved, this tab shows only the two recent friends of the first platform.
		again.findViewById(R.id.bt_all_friends).performClick();
		Host.until(() -> again.friendAdapter.getCount() == 2);
		assertEquals(List.of("Bob", "Zhang Wei"), names(again));
	}

	// Rule: text over the limit shows the count in red and is not sent; a mention that would pass
	// the limit is refused in the picker.
	@Test
	public void textAndMentionsMustFitTheLimit() throws Exception {
		// 97 characters leave 3 of 100, too few for "@Alice" (6 characters), the friend at
		// position 1.
		String longText = "x".repeat(97);
		ShareV2Activity share = shareWithSinaAndQq(longText);
		AtFriendActivity at = (AtFriendActivity) Host.open(Host.nextStarted(share));
		Host.until(() -> at.friendAdapter.getCount() == 12);
		choose(at, 1);
		assertEquals(app.getString(R.string.share_at_no_room), ShadowToast.getTextOfLatestToast());
		assertTrue(at.selectedFriends.get("sina").isEmpty());

		// 97 + 4 = 101 characters, one over the limit.
		share.contentEdit.setText(longText + "yyyy");
		CharSequence count = share.countText.getText();
		assertEquals("101/100", count.toString());
		ForegroundColorSpan[] red = ((Spanned) count).getSpans(0, count.length(), ForegroundColorSpan.class);
		assertEquals(0xffff0000, red[0].getForegroundColor());
		// The send is refused before any submit task starts, so nothing reaches the platforms even
		// after waiting.
		share.findViewById(R.id.share_send_btn).performClick();
		assertEquals(app.getString(R.string.share_text_too_long), ShadowToast.getTextOfLatestToast());
		assertFalse(share.shareSubmitTask != null);
		Host.settle(300);
		assertTrue(ShadowEIShare.posts().isEmpty());
	}
}
