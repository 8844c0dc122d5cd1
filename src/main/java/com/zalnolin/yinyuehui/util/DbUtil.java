/*
 * Adds a column to an SQLite table only when the table exists and does not have that column yet,
 * so it can be called again without a duplicate-column error. The class overload gets the table
 * name from ORMLite and passes it to the string overload. That overload checks sqlite_master
 * first, then the table's column names, and only then runs ALTER TABLE.
 */
package com.zalnolin.yinyuehui.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.DatabaseTableConfig;

public class DbUtil {

    public static void addColumn(SQLiteDatabase db, Class<?> clazz, String column, String type) {
        String tableName = DatabaseTableConfig.extractTableName(clazz);
        addColumn(db, tableName, column, type);
    }

    private static boolean checkColumnExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
            // getColumnIndex therefore returns -1 only when the column is absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName
                    + " LIMIT 0", null);
            result = cursor != null
                    && cursor.getColumnIndex(fieldName) != -1;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // Any failure, such as a missing table, leaves the result false.
        return result;
    }

    private static boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean flag = false;
        Cursor cursor;
        try {
            // The name is bound as a parameter, and the count is above zero only when a table with
            // exactly that name exists.
            String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
            cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0)
                    flag = true;
            }
            cursor.close();
        } catch (Exception e) {
        }

        return flag;
    }

    public static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        try {
            if (isTableExist(db, table)) {
                if (!checkColumnExist(db, table, column)) {
                    // Table, column and type are pasted into the statement as they are, so each
                    // must already be valid SQL text, e.g. type "INTEGER DEFAULT 0".
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
                }
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell whether the column was added.
            e.printStackTrace();
        }
    }
}
