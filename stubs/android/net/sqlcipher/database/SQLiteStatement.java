// Stand-in for SQLCipher's SQLiteStatement. SQLCipher's native library is built only for Android
// devices, so this stand-in hands every call on to Android's own android.database.sqlite.
// It does NOT encrypt anything.
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
