/*
 * Describes the pictures table: its name, MIME type, content URI, matcher code and columns. These
 * cover a file path, add time as a number and a text value, device, latitude and longitude, two
 * thumbnail paths, and an hdr flag defaulting to 0. DBTable.buildCreateSql reads these columns,
 * and DBProvider uses the constants for routing.
 */
package com.ei.hdrphoto.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PicturesTable extends DBTable {

    /**
     * This name is both the SQL table name and the URI path that DBProvider matches.
     */
    public static final String PICTURES = "pictures";
    public static final String PICTURES_SCHEME = "vnd.android.cursor.dir/vnd.com.ei.hdrphoto.pictures";
    public static final Uri CONTENT_URI = Uri.parse("content://com.ei.hdrphoto.en.database/pictures");
    /**
     * One static map is shared by all instances and refilled on each getColumns call; put replaces
     * existing keys, so it keeps ten entries.
     */
    public static final Map<String, String> COLUMNS = new HashMap<String, String>();

    /**
     * Must differ from RecentFriendTable.URI_ID, because DBProvider switches on this value.
     */
    public static final int URI_ID = 2;

    @Override
    public final String getTableName() {
        return PICTURES;
    }

    @Override
    protected final Map<String, String> getColumns() {
        COLUMNS.put(_ID, "integer primary key autoincrement  not null");
        COLUMNS.put(ADD_TIMESTAMP, "integer");
        COLUMNS.put(PATH, "text");
        COLUMNS.put(ADD_TIMESTR, "text");
        COLUMNS.put(DEVICE, "text");
        COLUMNS.put(LATITUDE, "real");
        COLUMNS.put(LOGITUDE, "real");
        COLUMNS.put(SMALL_THUMBNAIL, "text");
        COLUMNS.put(MEDIUM_THUMBNAIL, "text");
        COLUMNS.put(HDR, "integer default 0");
        return COLUMNS;
    }

    public static final String ADD_TIMESTAMP = "add_timestamp";
    public static final String ADD_TIMESTR = "add_timestr";
    public static final String PATH = "path";
    public static final String DEVICE = "device";
    public static final String LATITUDE = "latitude";
    public static final String LOGITUDE = "logitude";
    public static final String SMALL_THUMBNAIL = "small_thumbnail";
    public static final String MEDIUM_THUMBNAIL = "medium_thumbnail";
    public static final String HDR = "hdr";

}
