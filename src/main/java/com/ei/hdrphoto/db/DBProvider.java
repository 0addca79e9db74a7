/*
 * Exposes the two app tables, recent friends and pictures, through one content provider authority.
 * Each operation maps the URI to a table with a static matcher, runs the matching SQLite call
 * through DatabaseHelper, and rejects any other URI with IllegalArgumentException. Writes send a
 * change notification, and query cursors register for it, so observers of a table URI re-query
 * after changes.
 */
package com.ei.hdrphoto.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DBProvider extends ContentProvider {
    /**
     * Only the bare table paths are registered, so a row URI such as .../pictures/7 matches
     * nothing and every method throws for it.
     */
    private static final UriMatcher  URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.ei.hdrphoto.en.database", RecentFriendTable.RECENT_FRIEND, RecentFriendTable.URI_ID);
        URI_MATCHER.addURI("com.ei.hdrphoto.en.database", PicturesTable.PICTURES, PicturesTable.URI_ID);
    }
    /**
     * Created in onCreate; every CRUD method relies on onCreate having run first.
     */
    private DatabaseHelper dbHelper = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int nRet = 0;
        // The return value is the number of deleted rows; the change notification goes out even
        // when that number is 0.
        switch (URI_MATCHER.match(uri)) {
            case RecentFriendTable.URI_ID:
                nRet = db.delete(RecentFriendTable.RECENT_FRIEND, selection, selectionArgs);
                break;
            case PicturesTable.URI_ID:
                nRet = db.delete(PicturesTable.PICTURES, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return nRet;
    }

    @Override
    public String getType(Uri uri) {
        // Both tables report a directory MIME type, since no single-row URI is matched.
        String nRet = null;
        switch (URI_MATCHER.match(uri)) {
            case RecentFriendTable.URI_ID:
                nRet = RecentFriendTable.RECENT_FRIEND_SCHEME;
                break;
            case PicturesTable.URI_ID:
                nRet = PicturesTable.PICTURES_SCHEME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }
        return nRet;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The caller's values are copied, and a null argument becomes an empty set rather than a
        // null pointer.
        ContentValues ceValues = (values != null) ? new ContentValues(values) : new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long row = 0;
        Uri rowUri = null;
        Uri contentUri = null;
        switch (URI_MATCHER.match(uri)) {
            case RecentFriendTable.URI_ID:
                row = db.insert(RecentFriendTable.RECENT_FRIEND, null, ceValues);
                contentUri = RecentFriendTable.CONTENT_URI;
                break;
            case PicturesTable.URI_ID:
                row = db.insert(PicturesTable.PICTURES, null, ceValues);
                contentUri = PicturesTable.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (row > 0){
            rowUri = ContentUris.withAppendedId(contentUri, row);
            getContext().getContentResolver().notifyChange(rowUri, null);
        }
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // Opening the database here creates or upgrades the tables through DatabaseHelper when the
        // provider starts, rather than on the first query.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case RecentFriendTable.URI_ID:
                queryBuilder.setTables(RecentFriendTable.RECENT_FRIEND);
                break;
            case PicturesTable.URI_ID:
                queryBuilder.setTables(PicturesTable.PICTURES);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried table URI, so notifyChange from insert, update or delete
        // prompts observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike insert, values are passed to SQLite as given, without a copy.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int nRet = 0;
        switch (URI_MATCHER.match(uri)) {
            case RecentFriendTable.URI_ID:
                nRet = db.update(RecentFriendTable.RECENT_FRIEND, values, selection, selectionArgs);
                break;
            case PicturesTable.URI_ID:
                nRet = db.update(PicturesTable.PICTURES, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The notification uses the table URI whatever the selection matched, including when
        // nothing was updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return nRet;
    }

}
