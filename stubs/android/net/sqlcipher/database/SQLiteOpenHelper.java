// Stand-in for SQLCipher's SQLiteOpenHelper. SQLCipher's native library is built only for
// Android devices, so this stand-in hands every call on to Android's own
// android.database.sqlite.SQLiteOpenHelper: creation and upgrades are real, but the database is
// NOT encrypted and the password is accepted and ignored.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final Delegate delegate;
    private SQLiteDatabase wrapper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        delegate = new Delegate(context, name, version);
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(delegate.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Gives the same wrapper for the same underlying database each time. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapper == null || wrapper.unwrap() != db) {
            wrapper = new SQLiteDatabase(db);
        }
        return wrapper;
    }

    private final class Delegate extends android.database.sqlite.SQLiteOpenHelper {
        Delegate(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }
    }
}
