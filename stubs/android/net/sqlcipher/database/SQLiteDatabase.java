// Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library is built only for Android
// devices, so this stand-in hands every call on to Android's own android.database.sqlite: the
// tables, rows and counts are real, but the database is NOT encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
    /**
     * Accepted where SQLCipher takes a cursor factory; this stand-in never calls it, Android's own
     * cursors are returned.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** SQLCipher loads its native library here; Android's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public String getPath() {
        return database.getPath();
    }

    android.database.sqlite.SQLiteDatabase unwrap() {
        return database;
    }
}
