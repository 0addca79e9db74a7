/*
 * Backs the friend list shown by AtFriendActivity for mentioning friends on one share platform.
 * setFriends must run before rows are drawn or toggled, because it fixes the platform and the
 * selection map that isSelected and toggleFriend use. Rows show each friend's initial and nickname
 * with a checked or unchecked box. An initial is shown only where it starts a new run of equal
 * initials. toggleFriend adds a friend only while the mentions still fit the platform's length
 * limit, and shows a toast when they don't.
 */
package com.ei.hdrphoto.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.hdrphoto.R;
import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A holder for each row is stored in the view's tag so recycled rows skip the findViewById
 * lookups.
 */
final class AtFriendAdapter extends BaseAdapter {
	final AtFriendActivity		activity;
	private List<FriendInfo>	friends;
	/**
	 * Keyed by friend id, so a friend can be selected at most once.
	 */
	private HashMap<String, FriendInfo> selectedFriends;
	
	private SharePlatform	platform;
	
	AtFriendAdapter(AtFriendActivity activity)
	{
		this.activity = activity;
	}
	
	public final void setFriends(List<FriendInfo> friends)
	{
		this.friends = friends;
		// Platform comes from the code in the activity's selectedPlatform; the selection map is
		// then looked up in the activity's selectedFriends under that platform's name.
		this.platform = SharePlatform.getPlatform(activity, activity.selectedPlatform);
		this.selectedFriends = (HashMap<String, FriendInfo>) activity.selectedFriends.get(this.platform.getName());
	}
	
	//@formatter:off
	public final int positionForInitial(String initial)
	{
		// Returns the first index whose initial equals the argument, or -1 when the list is null,
		// empty or has no match; the argument must be non-null.
		if(null != friends && !friends.isEmpty())
		{
			for(int i = 0; i < friends.size(); i++)
			{
				String s = friends.get(i).getInitial();
				if(initial.equals(s))
				{
					return i;
				}
			}
		}
		return -1;
	}

	private boolean isSelected(FriendInfo friend)
	{
		// A null friend counts as not selected.
		return null != friend ? selectedFriends.containsKey(friend.getFriendId()) : false;
	}

	@Override
	public final int getCount()
	{
		return friends == null ? 0 : friends.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return friends == null ? null : friends.get(position);
	}
	
	public final FriendInfo getFriend(int position)
	{
		return friends == null ? null : friends.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		FriendViewHolder holder;
		// A new row is inflated only when there is no recycled view to reuse.
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.at_friend_row, null);
			holder = new FriendViewHolder(activity);
			holder.initialView = (TextView)view.findViewById(R.id.at_row_prefix_txt);
			holder.nameView = (TextView)view.findViewById(R.id.at_row_name_txt);
			view.setTag(holder);
		}
		else
		{
			holder = (FriendViewHolder)view.getTag();
		}
		FriendInfo friend = getFriend(position);
		holder.initialView.setText(friend.getInitial());
		holder.nameView.setText(friend.getNickName());
		if(isSelected(friend))
		{
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_checked, 0, 0, 0);
		}
		else
		{
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unchecked, 0, 0, 0);
		}
		
		// Hides the initial when the previous row has the same one, so each letter shows once as a
		// section header; this needs equal initials next to each other, as ordering by
		// FriendInitialComparator gives.
		if(position > 0 && getFriend(position - 1).getInitial().equals(friend.getInitial()))
		{
			holder.initialView.setVisibility(View.GONE);
		}
		else
		{
			holder.initialView.setVisibility(View.VISIBLE);
		}
		return view;
	}
	//@formatter:on
	public final void toggleFriend(FriendInfo friend)
	{
		if (friend != null)
		{
			if (isSelected(friend))
			{
				selectedFriends.remove(friend.getFriendId());
			}
			else
			{
				// Total length is the existing mentions, the typed text, the new mention and one
				// separating space; for example 30 + 40 + 12 + 1 = 83 is added under a limit of
				// 100 and refused under a limit of 83, since the check is strictly less than.
				AtFriendAdapter adapter = activity.friendAdapter;
				int len = adapter.platform.getMentionsLength((Map) adapter.selectedFriends);
				len += adapter.activity.inputLength;
				len += this.platform.getMentionLength(friend);
				// add extra space between mentions
				len += 1;
				
				boolean withinLen = len < SharePlatform.getLimit();
				// check spare space for mention
				if (withinLen)
				{
					selectedFriends.put(friend.getFriendId(), friend);
				}
				else
				{
					Toast.makeText(activity, R.string.share_at_no_room, Toast.LENGTH_SHORT).show();
				}
			}
			// Redraws the rows after a removal, an addition or a refused addition.
			notifyDataSetChanged();
		}
	}
}
