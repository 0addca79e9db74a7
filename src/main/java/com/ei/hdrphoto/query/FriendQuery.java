/*
 * Reads and creates rows of RecentFriendTable through ContentHelper, turning each row into a
 * FriendInfo with fromCursor. Rows are keyed by platform, and findOrInsert also matches on friend
 * id, adding a row when nothing matches.
 */
package com.ei.hdrphoto.query;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ei.hdrphoto.db.RecentFriendTable;
import com.ei.hdrphoto.db.helper.ContentHelper;
import com.ei.share.entity.FriendInfo;

import java.util.ArrayList;
import java.util.List;

public final class FriendQuery {
	
	
	/**
	 * Returns null, not an empty list, when the cursor is null or holds no rows, so callers must
	 * check for null.
	 */
	public static final List<FriendInfo> queryByPlatform(Context context,String platform){
		Cursor cursor=ContentHelper.query(context, context.getContentResolver(), RecentFriendTable.CONTENT_URI, 
				"platform=?", new String[]{platform}, null);
		List<FriendInfo> infos=null;
		if(cursor!=null){
			if(cursor.getCount()>0){
				infos=new ArrayList<FriendInfo>();
				while(cursor.moveToNext()){
					FriendInfo info=fromCursor(cursor);
					infos.add(info);
				}
			}
			cursor.close();
		}
		return infos;
	}
	
	/**
	 * Looks up friend_id plus platform and returns the stored row when one exists; otherwise it
	 * inserts the fields of info under the given platform and returns that same info object.
	 */
	public static final FriendInfo findOrInsert(Context context,FriendInfo info,String platform){
		Cursor cursor=ContentHelper.query(context, context.getContentResolver(), RecentFriendTable.CONTENT_URI,
				"friend_id=? and platform = ?",
				new String[]{info.getFriendId(),platform}, null);
		FriendInfo target=null;
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				target=fromCursor(cursor);
			}
			cursor.close();
		}
		
		// The new row takes the platform argument, but info's own platform field is not set here,
		// so the returned object may still hold its old value.
		if(target==null){
			//没有相应的好友信息,进行创建
			ContentValues values = new ContentValues();
			values.put("avatar", info.getAvatar());
			values.put("friend_id", info.getFriendId());
			values.put("friend_nick_name", info.getNickName());
			values.put("friend_account", info.getAccount());
			values.put("platform", platform);
			values.put("spelling", info.getSpelling());
			Uri uri=ContentHelper.insert(context, context.getContentResolver(), RecentFriendTable.CONTENT_URI, values);
			// The database id is copied into info only when the insert returned a URI; otherwise
			// info keeps its earlier id.
			if(uri!=null){
				long id=ContentUris.parseId(uri);
				info.setId(id);
			}
			return info;
		}
		return target;
	}
	
	
	/**
	 * Column names must match the table; getColumnIndex gives -1 for a missing column and the
	 * getter call then fails.
	 */
	private final static FriendInfo fromCursor(Cursor cursor){
		FriendInfo info=new FriendInfo();
		info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		info.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		info.setFriendId(cursor.getString(cursor.getColumnIndex("friend_id")));
		info.setNickName(cursor.getString(cursor.getColumnIndex("friend_nick_name")));
		info.setAccount(cursor.getString(cursor.getColumnIndex("friend_account")));
		info.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
		info.setSpelling(cursor.getString(cursor.getColumnIndex("spelling")));
		return info;
	}
}
