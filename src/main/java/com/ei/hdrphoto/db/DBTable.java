/*
 * Base for table definitions. Each subclass supplies a table name and a column-to-type map, and
 * buildCreateSql turns these into a CREATE TABLE statement. loadTableClasses reflects over a fixed
 * list of subclass names so that DatabaseHelper can create every table.
 */
package com.ei.hdrphoto.db;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DBTable implements BaseColumns {
    protected abstract Map<String, String> getColumns();

    public abstract String getTableName();

    /**
     * Joins columns as "name type" with commas between them and none after the last. For example,
     * two entries give "CREATE TABLE pictures( path text,hdr integer default 0)"; the column order
     * follows the map's iteration order.
     */
    public final String buildCreateSql() {
        final String tableName = getTableName();
        final Map<String, String> columns = getColumns();
        final String[] cs = columns.keySet().toArray(new String[] {});
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(tableName).append("( ");
        final int n = cs.length;
        for (int i = 0; i < n; i++) {
            String columName = cs[i];
            String val = columns.get(columName);
            sql.append(columName).append(" ");
            sql.append(val);
            if (i < n - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * The order here sets the order in which the tables are created.
     */
    public static final String[] TABLE_CLASS_NAMES = { RecentFriendTable.class.getName(), PicturesTable.class.getName() };

    @SuppressWarnings("unchecked")
    public final static Class<DBTable>[] loadTableClasses() {
        List<Class<DBTable>> tableClasses = new ArrayList<Class<DBTable>>();
        for (int i = 0; i < TABLE_CLASS_NAMES.length; i++) {
            try {
                Class<DBTable> clas = (Class<DBTable>) Class.forName(TABLE_CLASS_NAMES[i]);
                tableClasses.add(clas);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return tableClasses.toArray(new Class[] {});
    }
}
