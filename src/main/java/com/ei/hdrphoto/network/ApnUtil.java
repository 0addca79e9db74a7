/*
 * Reads the preferred APN row from the telephony content provider and maps its "apn" name to the
 * first ApnType constant it starts with. Any missing row, empty name, unmatched name or exception
 * during the lookup yields "unknown".
 */
package com.ei.hdrphoto.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public final class ApnUtil {

	/**
	 * Returns the known APN type the preferred APN name starts with, or "unknown".
	 */
	public static String getApnType(Context context){
		
		// Stays "unknown" when the cursor is null or has no rows, since neither branch below then
		// runs.
		String apnType="unknown";
		try{
			Cursor cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.moveToFirst();
				     // Only the first row is read; getColumnIndex gives -1 if the provider has no
				     // "apn" column, and the resulting failure is caught below.
				     String apn=cursor.getString(cursor.getColumnIndex("apn"));
					 if(TextUtils.isEmpty(apn)){
				     	apnType="unknown";
				     }else if(apn.startsWith(ApnType.CMWAP)){
				     	apnType=ApnType.CMWAP;
				     }else if(apn.startsWith(ApnType.CMNET)){
					 	apnType=ApnType.CMNET;
					 }else if(apn.startsWith(ApnType.UNINET)){
						apnType=ApnType.UNINET;
					 }else if(apn.startsWith(ApnType.UNIWAP)){
						apnType=ApnType.UNIWAP;
					 }else if(apn.startsWith(ApnType.UNI3GNET)){
						apnType=ApnType.UNI3GNET;
					 }else if(apn.startsWith(ApnType.UNI3GWAP)){
						apnType=ApnType.UNI3GWAP;
					 }else if(apn.startsWith(ApnType.CTNET)){
						apnType=ApnType.CTNET;
					 }else if(apn.startsWith(ApnType.CTWAP)){
						apnType=ApnType.CTWAP;
					 }else{
				     	apnType="unknown";
				     }
				}
				cursor.close();
			}
		}catch(Exception e){
			// Any failure in the query, the column lookup or the prefix tests falls back to
			// "unknown", so callers always get a non-null string.
			e.printStackTrace();
			apnType="unknown";
		}
		return apnType;
	}
	
	/**
	 * Static URI of the preferred-APN row, set when the class loads and so ready before getApnType
	 * can run.
	 */
	private static Uri preferApnUri=Uri.parse("content://telephony/carriers/preferapn");
}
