/*
 * Opens the "hdr_photo" SQLite database at schema version 2. It builds every table listed in
 * DBTable on first creation, and again on an upgrade from version 1.
 */
package com.ei.hdrphoto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "hdr_photo", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTables(db, "");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from 1 runs the full CREATE of every table. A table that already exists makes
        // its execSQL throw, which createTables catches per table, so only the missing tables are
        // added.
        switch (oldVersion) {
            case 1:
                createTables(db, "");
            default:
                break;
        }
    }

    /**
     * Runs the CREATE statement of every table, or the given SQL prefix followed by each table name.
     */
    private static void createTables(SQLiteDatabase db, String sql) {
        Class<DBTable>[] classes = DBTable.loadTableClasses();
        for (int i = 0; i < classes.length; i++) {
            try {
                // newInstance needs a public no-argument constructor in each table class;
                // otherwise that table is skipped and the failure is printed.
                DBTable tabs = classes[i].newInstance();
                if (TextUtils.isEmpty(sql)) {
                    db.execSQL(tabs.buildCreateSql());
                } else {
                    db.execSQL(sql + tabs.getTableName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
