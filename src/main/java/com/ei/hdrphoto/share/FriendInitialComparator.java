/*
 * Orders friends by the first character of their initial, so friends sharing a first character
 * compare equal; each initial must be non-empty.
 */
package com.ei.hdrphoto.share;

import com.ei.share.entity.FriendInfo;

import java.util.Comparator;

final class FriendInitialComparator implements Comparator {
	

	final AtFriendActivity	activity;
	
	FriendInitialComparator(AtFriendActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final int compare(Object object1, Object object2)
	{
		FriendInfo friend1 = (FriendInfo) object1;
		FriendInfo friend2 = (FriendInfo) object2;
		String value1 = friend1.getInitial();
		String value2 = friend2.getInitial();
		
		// Plain char comparison, so the order follows character code values, e.g. 'A' before 'B'.
		char char1 = value1.charAt(0);
		char char2 = value2.charAt(0);
		if (char1 > char2)
		{
			return 1;
		}
		else if (char1 == char2)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}
}
