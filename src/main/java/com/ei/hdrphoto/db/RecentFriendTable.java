package com.ei.hdrphoto.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the recent_friend table: its name, MIME type, content URI, matcher code and text
 * columns. The columns hold a friend's id, nickname, account, avatar, platform and spelling, plus
 * an autoincrement _id. It supplies the same data as PicturesTable to DBTable.buildCreateSql and
 * DBProvider routing.
 */
public class RecentFriendTable extends DBTable {

    public static final String RECENT_FRIEND = "recent_friend";
    public static final String RECENT_FRIEND_SCHEME = "vnd.android.cursor.dir/vnd.com.ei.hdrphoto.recentfriend";

    public static final Uri CONTENT_URI = Uri.parse("content://com.ei.hdrphoto.en.database/recent_friend");
    /**
     * Matcher code 1; DBProvider maps it to the recent_friend table in every operation.
     */
    public static final int URI_ID = 1;
    /**
     * Indicates recent friend id.
     */
    public static final String FRIEND_ID = "friend_id";
    /**
     * Indicates recent friend nick name.
     */
    public static final String FRIEND_NICK_NAME = "friend_nick_name";
    /**
     * Indicates recent friend account.
     */
    public static final String FRIEND_ACCOUNT = "friend_account";
    public static final String AVATAR = "avatar";
    public static final String PLATFORM = "platform";// 平台类型

    public static final String SPELLING = "spelling";// 拼音

    /**
     * Shared static map refilled on each getColumns call; repeated calls replace values and keep
     * seven entries.
     */
    public static final Map<String, String> COLUMNS = new HashMap<String, String>();

    /**
     * Overrides the DBTable method without an annotation; the return value is also the URI path in
     * CONTENT_URI.
     */
    public final String getTableName() {
        return RECENT_FRIEND;
    }

    protected final Map<String, String> getColumns() {
        COLUMNS.put(_ID, "integer primary key autoincrement  not null");
        COLUMNS.put(FRIEND_ID, "text");
        COLUMNS.put(FRIEND_NICK_NAME, "text");
        COLUMNS.put(FRIEND_ACCOUNT, "text");
        COLUMNS.put(AVATAR, "text");
        COLUMNS.put(PLATFORM, "text");
        COLUMNS.put(SPELLING, "text");
        return COLUMNS;
    }

}
