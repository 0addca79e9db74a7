/*
 * Runs the picture and friend queries against the app's database under Robolectric. Rows are
 * inserted with fixed local timestamps built by time(), so ordering and day grouping can be
 * checked exactly. Each test reads rows back through the query methods, updates some, and checks
 * that later queries see the change.
 */
package com.ei.hdrphoto.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ei.hdrphoto.picture.album.AlbumManager;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.FriendQuery;
import com.ei.hdrphoto.query.PictureQuery;
import com.ei.share.entity.FriendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The pictures and friends tables of DBProvider, through PictureQuery and FriendQuery. */
@RunWith(RobolectricTestRunner.class)
public class PicturesDatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void picturesAndFriendsGoThroughTheProvider() {
		CollectionPicture march4 = PictureQuery.insert(context, picture("/sd/Fotor/a.jpg", 4, 9));
		CollectionPicture march5Late = PictureQuery.insert(context, picture("/sd/Fotor/b.jpg", 5, 18));
		CollectionPicture march5Early = PictureQuery.insert(context, picture("/sd/Fotor/c.jpg", 5, 8));
		assertEquals(3, PictureQuery.count(context));
		assertEquals(march5Late.get_id(), PictureQuery.findByPath(context, "/sd/Fotor/b.jpg").get_id());
		// queryLatest is expected to give march5Early, the row inserted last, not march5Late,
		// whose timestamp is later.
		assertEquals(march5Early.get_id(), PictureQuery.queryLatest(context).get_id());

		// Newest day first; its two pictures are padded to a row of four.
		List<Integer> groups = new ArrayList<Integer>();
		List<CollectionPicture> grouped = PictureQuery.queryGrouped(context, true, groups);
		assertEquals(Arrays.asList(2, 1), groups);
		// Five entries in all: the newer day's two pictures plus two padding entries make a row of
		// four, then the older day's single picture follows unpadded.
		assertEquals(5, grouped.size());
		assertEquals("/sd/Fotor/b.jpg", grouped.get(0).getPath());
		// The padding entry at index 3 still carries its group's day string.
		assertEquals("2024-03-05", grouped.get(3).getAddTimeStr());
		assertEquals("/sd/Fotor/a.jpg", grouped.get(4).getPath());

		// The newest picture lacking thumbnails comes first; a failed id is skipped.
		assertEquals(march5Late.get_id(), PictureQuery.findFirstMissingThumbnail(context, null).get_id());
		// Ids in the list are skipped, so excluding march5Late leaves march5Early as the newest
		// row without thumbnails.
		assertEquals(march5Early.get_id(), PictureQuery.findFirstMissingThumbnail(context,
				Arrays.asList(march5Late.get_id())).get_id());
		march5Late.setMediumThumbnail("/t/b_m.jpg");
		march5Late.setSmallThumbnail("/t/b_s.jpg");
		PictureQuery.update(context, march5Late);
		// Once both of march5Late's thumbnail paths are stored, it no longer counts as missing.
		assertEquals(march5Early.get_id(), PictureQuery.findFirstMissingThumbnail(context, null).get_id());

		AlbumManager.removeInvalidPicture(context, march4);
		assertEquals(2, PictureQuery.count(context));
		assertNull(PictureQuery.findByPath(context, "/sd/Fotor/a.jpg"));

		FriendInfo friend = new FriendInfo();
		friend.setFriendId("u42");
		friend.setNickName("Lin");
		FriendQuery.findOrInsert(context, friend, "sina");
		FriendInfo again = new FriendInfo();
		again.setFriendId("u42");
		// A second call with the same friend id and platform returns the stored row, whose
		// nickname comes from the first call, instead of inserting another.
		assertEquals("Lin", FriendQuery.findOrInsert(context, again, "sina").getNickName());
		assertEquals(1, FriendQuery.queryByPlatform(context, "sina").size());
		// A platform with no rows gives null rather than an empty list.
		assertNull(FriendQuery.queryByPlatform(context, "qq"));
	}

	/** An HDR picture keeps its two files, and their thumbnails, in one row. */
	@Test
	public void multiColumnsRoundTripThroughTheDatabase() {
		CollectionPicture hdr = new CollectionPicture();
		hdr.setMultiPath("/sd/Fotor/under.jpg", "/sd/Fotor/over.jpg");
		hdr.setAddTimestamp(time(5, 12));
		PictureQuery.insert(context, hdr);
		hdr.setMultiMediumThumbnail(new String[] { "/t/1_m0.jpg", "/t/1_m1.jpg" });
		hdr.setMultiSmallThumbnail(new String[] { "/t/1_s0.jpg", "/t/1_s1.jpg" });
		PictureQuery.update(context, hdr);
		PictureQuery.insert(context, picture("/sd/Fotor/single.jpg", 5, 13));

		// Looking up by the second of the two paths still finds the pair's row.
		CollectionPicture back = PictureQuery.findByPath(context, "/sd/Fotor/over.jpg");
		assertArrayEquals(new String[] { "/sd/Fotor/under.jpg", "/sd/Fotor/over.jpg" }, back.getMultiPath());
		assertArrayEquals(new String[] { "/t/1_m0.jpg", "/t/1_m1.jpg" }, back.getMultiMediumThumbnail());
		assertArrayEquals(new String[] { "/t/1_s0.jpg", "/t/1_s1.jpg" }, back.getMultiSmallThumbnail());
		assertEquals(1, back.getHdr());
		assertEquals("2024-03-05", back.getAddTimeStr());

		CollectionPicture single = PictureQuery.findByPath(context, "/sd/Fotor/single.jpg");
		// A single-file row reports its one path as a one-element array and has no multi
		// thumbnails.
		assertArrayEquals(new String[] { "/sd/Fotor/single.jpg" }, single.getMultiPath());
		assertEquals(0, single.getHdr());
		assertNull(single.getMultiSmallThumbnail());
		// Only HDR-free rows when asked so.
		assertEquals(1, PictureQuery.queryGrouped(context, false, null).size());
	}

	private static CollectionPicture picture(String path, int day, int hour) {
		CollectionPicture picture = new CollectionPicture();
		picture.setPath(path);
		picture.setAddTimestamp(time(day, hour));
		return picture;
	}

	/** A local time on the given day of March 2024. */
	private static long time(int day, int hour) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the seconds, milliseconds and other fields first, so the same day and
		// hour give the same millis on every call.
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, day, hour, 0);
		return calendar.getTimeInMillis();
	}
}
