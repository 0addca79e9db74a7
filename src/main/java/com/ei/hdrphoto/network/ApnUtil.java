package com.ei.hdrphoto.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads the preferred APN from the telephony provider.
 */
public final class ApnUtil {

	/**
	 * Returns the known APN type the preferred APN name starts with, or "unknown".
	 */
	public static String getApnType(Context context){
		
		// The query can throw or return null. The catch and the null check both fall back to
		// "unknown".
		Cursor cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
		String apnType="unknown";
		try{
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.moveToFirst();
				     String apn=cursor.getString(cursor.getColumnIndex("apn"));
					 if(TextUtils.isEmpty(apn)){
				     	apnType="unknown";
				     }else if(apn.startsWith(ApnType.TYPE_B)){
				     	apnType=ApnType.TYPE_B;
				     }else if(apn.startsWith(ApnType.TYPE_A)){
					 	apnType=ApnType.TYPE_A;
					 }else if(apn.startsWith(ApnType.TYPE_C)){
						apnType=ApnType.TYPE_C;
					 }else if(apn.startsWith(ApnType.TYPE_D)){
						apnType=ApnType.TYPE_D;
					 }else if(apn.startsWith(ApnType.TYPE_E)){
						apnType=ApnType.TYPE_E;
					 }else if(apn.startsWith(ApnType.TYPE_F)){
						apnType=ApnType.TYPE_F;
					 }else if(apn.startsWith(ApnType.TYPE_G)){
						apnType=ApnType.TYPE_G;
					 }else if(apn.startsWith(ApnType.TYPE_H)){
						apnType=ApnType.TYPE_H;
					 }else{
				     	apnType="unknown";
				     }
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			apnType="unknown";
		}
		return apnType;
	}
	
	private static Uri preferApnUri=Uri.parse("content://telephony/carriers/preferapn");
}
