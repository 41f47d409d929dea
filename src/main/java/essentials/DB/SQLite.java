/*
 * Opens one shared SQLCipher database and gives the row classes helpers to insert, update, count
 * and clear tables. Instance creates the helper on first use. Its constructor registers each
 * table's create script, loads the native libraries and opens the encrypted database, so that
 * onCreate can build every registered table in a new file. onUpgrade adds the broadcast table to
 * databases from version 1. When opening fails, the file is deleted and opened again from empty
 * tables, and the helpers return -1, false or 0 when no database is open.
 */
package essentials.DB;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import essentials.DB.DBRows.BroadcastsRow;
import essentials.DB.DBRows.ChatRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class SQLite extends SQLiteOpenHelper {

    /**
     * Single shared helper; the context passed on the first Instance call is the one kept, and
     * later contexts are ignored.
     */
    private static SQLite _instance;
    private SQLiteDatabase _database;
    private static String DB_NAME = "Emergency112.db";
    /**
     * Raising this makes the library call onUpgrade for files created with a lower version.
     */
    private static final int DB_VERSION = 2;
    private Context _context;
    private Map<String, String> _dictionaryScripts = new HashMap<String, String>();
    private static final String DB_PASSWORD = "<DB_PASSWORD>";

    public static SQLite Instance(Context context) {
        if (_instance == null)
            _instance = new SQLite(context);
        return _instance;
    }

    public SQLiteDatabase GetDatabase() {
        return _database;
    }


    public SQLite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this._context = context;
        // Scripts must be registered before the database is opened, because opening a new file
        // calls onCreate, which runs them.
        AddToDictionaryScripts(ChatRow.TABLE_NAME, ChatRow.GetTableScript());
        AddToDictionaryScripts(BroadcastsRow.TABLE_NAME, BroadcastsRow.GetTableScript());
        // The SQLCipher native libraries have to be loaded before any database is opened.
        SQLiteDatabase.loadLibs(_context);
        try {
            _database = getWritableDatabase(DB_PASSWORD);
        } catch (Exception ex) {
            Log.e("SQLITEEx", String.valueOf(ex.getMessage()));
            // The database could not be opened: delete it and create a fresh one
            try {
                // Deleting the file discards all stored messages, and the second open goes through
                // onCreate with fresh tables; if that also fails, _database stays null and the
                // helpers return their empty results.
                File file = context.getDatabasePath(DB_NAME);
                file.getParentFile().mkdirs();
                file.delete();
                _database = getWritableDatabase(DB_PASSWORD);
            } catch (Exception ex2) {

            }
        }
    }

    /**
     * This constructor registers no scripts and opens nothing, so _database stays null and the
     * helpers only return defaults.
     */
    public SQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        _context = context;
    }

    public void AddToDictionaryScripts(String table_name, String script) {
        String script_data = _dictionaryScripts.get(table_name);
        // The first script registered for a table wins, and later ones for the same name are
        // ignored.
        if (script_data == null)
            _dictionaryScripts.put(table_name, script);
    }

    public long AddNewRow(String tableName, ContentValues values) {
        long rowID = -1;
        try {
            if (_database != null)
                rowID = _database.insertOrThrow(tableName, null, values);
        } catch (Exception e) {
            Log.e("SQLiteError", String.valueOf(e.getMessage()));
        }
        return rowID;
    }

    public boolean UpdateRow(long rowID, String tableName, ContentValues values) {
        if (_database == null)
            return false;
        String where = "id=?";
        // Rows are matched on the id column, and exceptions from update are not caught here; true
        // means at least one row changed.
        int updIndex = _database.update(tableName, values, where, new String[]{Long.toString(rowID)});
        return updIndex > 0;
    }

    public long CountTableContent(String tableName) {
        long count = 0;
        try {

            if (_database == null)
                return 0;
            String countQuery = "select count(*) from " + tableName;
            SQLiteStatement statement = _database.compileStatement(countQuery);
            count = statement.simpleQueryForLong();
            statement.close();

        } catch (Exception ex) {

        }
        return count;
    }

    public void DeleteTableContent(String tableName) {
        try {
            if (_database == null)
                return;
            // The table name is placed in the SQL text as is, so only existing table names work.
            _database.execSQL("delete from " + tableName);
        } catch (Exception ex) {

        }
    }

    public void BackUpDataBase(Context context) {
        try {
            String DB_PATH = _database.getPath();
            File dbFile = new File(DB_PATH);
            // The raw file bytes are copied to the root of external storage under the same file
            // name, then handed to the media scanner so the copy shows up there.
            String outputFileName = Environment.getExternalStorageDirectory() + "/" + DB_NAME;
            try (FileInputStream fis = new FileInputStream(dbFile); OutputStream output = new FileOutputStream(outputFileName)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of file, which stops the loop.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                MediaScannerConnection.scanFile(context, new String[]{outputFileName}, null, null);
                output.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Kept here because onCreate runs inside getWritableDatabase, before the constructor can
        // store the returned database.
        _database = db;
        for (Map.Entry<String, String> entry : _dictionaryScripts.entrySet()) {
            String value = entry.getValue();
            db.execSQL(value);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database created at version 1 has no broadcast table, so only that create script runs;
        // a version 2 file skips it.
        if (oldVersion < 2) {
            db.execSQL(BroadcastsRow.GetTableScript());
        }
    }
}
