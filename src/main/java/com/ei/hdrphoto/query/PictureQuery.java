/*
 * Reads and writes PicturesTable through ContentHelper, mapping each row to a CollectionPicture
 * with fromCursor and back to ContentValues with toValues. Lists come newest first, sorted by
 * add_timestr and then add_timestamp. queryGrouped also splits the rows into runs of equal
 * add_timestr, pads every run except the last with blank pictures up to a multiple of four, and
 * records each run's real size in the caller's list. insert and update share toValues, so both
 * write the same set of columns.
 */
package com.ei.hdrphoto.query;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ei.hdrphoto.db.PicturesTable;
import com.ei.hdrphoto.db.helper.ContentHelper;
import com.ei.hdrphoto.picture.entity.CollectionPicture;

import java.util.ArrayList;
import java.util.List;

public final class PictureQuery {
	
	/**
	 * Loads every row only to read the cursor size; a null cursor counts as 0.
	 */
	public static final int count(Context context){
		Cursor cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI, null, null,null);
		int count=0;
		if(cursor!=null){
			count=cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Returns null, not an empty list, when there are no rows.
	 */
	public static List<CollectionPicture> queryAll(Context context){
		Cursor cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI, null, null,
				"add_timestr desc, add_timestamp desc ");
		List<CollectionPicture> pictures=null;
		if(cursor!=null){
			if(cursor.getCount()>0){
				pictures=new ArrayList<CollectionPicture>();
				while(cursor.moveToNext()){
					CollectionPicture picture=fromCursor(cursor);
					pictures.add(picture);
				}
			}
			cursor.close();
		}
		return pictures;
	}
	
	/**
	 * Substring LIKE match, so a '%' or '_' in path acts as a wildcard; only the first matching
	 * row is returned, or null when none match.
	 */
	public static final CollectionPicture findByPath(Context context,String path){
		Cursor cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI, "path like ?",
				new String[]{"%"+path+"%"},null);
		CollectionPicture picture=null;
		if(cursor!=null){
			if(cursor.moveToFirst()){
				picture=fromCursor(cursor);
			}
			cursor.close();
		}
		return picture;
	}
	
	/**
	 * withHDR false keeps only rows with hdr = 0. Example: add_timestr values A,A,A,A,A,B,B give 5
	 * A pictures, 3 blank pictures tagged A, then 2 B pictures, and group receives [5, 2]. The
	 * recorded sizes leave out the padding, and the last run is never padded.
	 */
	public static final List<CollectionPicture> queryGrouped(Context context,boolean withHDR,List<Integer> group){
		Cursor cursor=null;
		if(withHDR){
			cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI, null, null,
					"add_timestr desc, add_timestamp desc ");
		}else{
			cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI, 
					"hdr = 0 ", null,
					"add_timestr desc, add_timestamp desc ");
		}
		List<CollectionPicture> list=null;
		if(cursor!=null){
			if(cursor.getCount()>0){
				list=new ArrayList<CollectionPicture>();
				// count holds the real pictures in the current run; index is the 1-based row
				// position, compared with getCount to find the last row.
				int count=0;
				int index=0;
				String timestr=null;
				while(cursor.moveToNext()){
					++index;
					CollectionPicture picture=fromCursor(cursor);
					String pictureTimeStr=picture.getAddTimeStr();
					boolean newGroup=false;
					// The first row never opens a new run because timestr is still null, so count
					// starts at 1 through the else branch. A later row whose add_timestr is null
					// leaves timestr null, so the row after it joins the same run.
					if(timestr!=null && !timestr.equals(pictureTimeStr)){
						newGroup=true;
					}
					if(newGroup){
						//建立新的组
						int complete=count%4;
						if(complete!=0){
							//填补空数据
							for(int i=0;i<4-complete;i++){
								CollectionPicture replenish=new CollectionPicture();
								replenish.setAddTimeStr(timestr);
								list.add(replenish);
							}
						}
						if(group!=null){
							group.add(count);
						}
						// The current picture is the first member of the new run.
						count=1;
					}else{
						//加入原组
						++count;
					}
					// The last row closes the final run here because no later row will trigger the
					// newGroup branch.
					if(index==cursor.getCount()){
						if(group!=null){
							group.add(count);
						}
					}
					// Updated after the comparison, so each row is compared with the row before
					// it.
					timestr=picture.getAddTimeStr();
					
					list.add(picture);
				}
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Each id in clip adds "_id<>id and " in front of the thumbnail test. For example, [3,7] gives
	 * "_id<>3 and _id<>7 and (medium_thumbnail is NULL or small_thumbnail is NULL)". The newest
	 * such row is returned, or null when none is left.
	 */
	public static final CollectionPicture findFirstMissingThumbnail(Context context,List<Integer> clip){
		
		StringBuffer clipStorage=new StringBuffer();
		if(clip!=null && clip.size()>0){
			for(Integer id:clip){
				clipStorage.append("_id<>").append(id).append(" and ");
			}
		}
		
		Cursor cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI,clipStorage.toString()+
				"("+
				"medium_thumbnail is NULL or "+
				"small_thumbnail is NULL"+
				")", null,
				"add_timestr desc, add_timestamp desc limit 1");
		
		CollectionPicture picture=null;
		if(cursor!=null){
			if(cursor.moveToNext()){
				picture=fromCursor(cursor);
			}
			cursor.close();
		}
		return picture;
	}
	
	public static void update(Context context,CollectionPicture picture){
		// Matches on _id and overwrites every column from toValues, including null fields.
		ContentHelper.update(context, context.getContentResolver(), PicturesTable.CONTENT_URI, toValues(picture), "_id=?", new String[]{picture.get_id()+""});
	}
	
	public static CollectionPicture insert(Context context,CollectionPicture picture){
		Uri uri=ContentHelper.insert(context,context.getContentResolver(), PicturesTable.CONTENT_URI, toValues(picture));
		if(uri!=null){
			long id=ContentUris.parseId(uri);
			// The row id from the URI is narrowed to int to fit set_id.
			picture.set_id((int)id);
		}
		return picture;
	}
	
	public static CollectionPicture queryLatest(Context context){
		// Here "latest" means the highest _id, which can differ from the newest add_timestamp.
		Cursor cursor=ContentHelper.query(context,context.getContentResolver(), PicturesTable.CONTENT_URI, null, null,"_id desc limit 1");
		CollectionPicture picture=null;
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				picture=fromCursor(cursor);
			}
			cursor.close();
		}
		return picture;
	}
	
	private final static CollectionPicture fromCursor(Cursor cursor){
		CollectionPicture picture=new CollectionPicture();
		picture.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
		picture.setPath(cursor.getString(cursor.getColumnIndex("path")));
		picture.setAddTimestamp(cursor.getLong(cursor.getColumnIndex("add_timestamp")));
		picture.setAddTimeStr(cursor.getString(cursor.getColumnIndex("add_timestr")));
		picture.setDevice(cursor.getString(cursor.getColumnIndex("device")));
		picture.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		picture.setLogitude(cursor.getDouble(cursor.getColumnIndex("logitude")));
		picture.setDevice(cursor.getString(cursor.getColumnIndex("device")));
		picture.setMediumThumbnail(cursor.getString(cursor.getColumnIndex("medium_thumbnail")));
		picture.setSmallThumbnail(cursor.getString(cursor.getColumnIndex("small_thumbnail")));
		picture.setHdr(cursor.getInt(cursor.getColumnIndex("hdr")));
		return picture;
	}
	
	/**
	 * _id is left out, so the provider assigns it on insert and update never changes it.
	 */
	private static ContentValues toValues(CollectionPicture picture){
		ContentValues values = new ContentValues();
		values.put("add_timestamp", picture.getAddTimestamp());
		values.put("path", picture.getPath());
		values.put("add_timestr", picture.getAddTimeStr());
		values.put("device", picture.getDevice());
		values.put("latitude", picture.getLatitude());
		values.put("logitude", picture.getLogitude());
		values.put("medium_thumbnail", picture.getMediumThumbnail());
		values.put("small_thumbnail", picture.getSmallThumbnail());
		values.put("hdr", picture.getHdr());
		return values;
	}
}
