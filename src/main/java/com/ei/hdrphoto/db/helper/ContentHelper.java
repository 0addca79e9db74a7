package com.ei.hdrphoto.db.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ei.engine.util.LogUtil;

/**
 * Calls on the app's content provider that log a failure and answer null or 0 instead of
 * throwing, so the query classes only have to test the result.
 */
public final class ContentHelper {

	/**
	 * The failures of all four calls are logged under this tag.
	 */
	private static final String TAG = ContentHelper.class.getSimpleName();

	/**
	 * All columns; null when the query fails.
	 */
	public static Cursor query(Context context, ContentResolver resolver, Uri uri,
			String selection, String[] selectionArgs, String sortOrder) {
		try {
			// A null projection returns every column. The caller owns the cursor and must close
			// it. The resolver itself may also answer null.
			return resolver.query(uri, null, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			// Any exception, such as a SecurityException or an unknown URI, ends as a null cursor.
			LogUtil.error(TAG, e);
			return null;
		}
	}

	/**
	 * The new row's URI; null when the insert fails.
	 */
	public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
		try {
			// A null result cannot tell a failed insert from a provider that returned no URI.
			return resolver.insert(uri, values);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			return null;
		}
	}

	/**
	 * The number of rows updated; 0 when the update fails.
	 */
	public static int update(Context context, ContentResolver resolver, Uri uri, ContentValues values,
			String where, String[] selectionArgs) {
		try {
			// A caller cannot tell a failure from a where clause that matched nothing.
			return resolver.update(uri, values, where, selectionArgs);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			return 0;
		}
	}

	/**
	 * The number of rows deleted; 0 when the delete fails.
	 */
	public static int delete(Context context, ContentResolver resolver, Uri uri, String where,
			String[] selectionArgs) {
		try {
			// As with update, 0 covers both a failure and no matching row.
			return resolver.delete(uri, where, selectionArgs);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			return 0;
		}
	}
}
