/*
 * Maps one row of the broadcast_messages table to an ExpandableItem that a recycler list can show,
 * and reads and writes those rows through the shared SQLite helper. Insert adds a new row and
 * keeps the generated id. Save later writes back only the read flag for that id. The static
 * readers rebuild objects from cursor columns by position, so those positions must follow the
 * column order in GetTableScript. The Georgian text is also copied into the inherited display
 * fields, and database failures turn into false, null, zero or empty results.
 */
package essentials.DB.DBRows;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import essentials.DB.SQLite;
import essentials.ExpandableRecycler.ExpandableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class BroadcastsRow extends ExpandableItem {
    /**
     * Column names shared by the create script, Insert and the readers; their order in
     * GetTableScript fixes the cursor indices 0 to 6 that GetAll and GetBroadcastByGuid read.
     */
    public static final String TABLE_NAME = "broadcast_messages";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_MESSAGE_GE = "text_ge";
    public static final String COLUMN_MESSAGE_EN = "text_en";
    public static final String COLUMN_MESSAGE_RU = "text_ru";
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_DATE = "date_created";

    private Long _id;
    private UUID _guid;
    private String _textGe;
    private String _textEn;
    private String _textRu;
    private Context _context;

    public Long GetId() {
        return _id;
    }

    public void SetId(Long Id) {
        this._id = Id;
    }

    public UUID GetGuid() {
        return _guid;
    }

    public void SetGuid(UUID guid) {
        this._guid = guid;
    }

    public String GetTextGe() {
        return _textGe;
    }

    /**
     * Besides the Georgian text, this fills the inherited _text and _content fields, which the
     * English and Russian setters leave untouched.
     */
    public void SetTextGe(String text) {
        this._textGe = text;
        this._text = text;
        this._content = text;
    }

    public String GetTextEn() {
        return _textEn;
    }

    public void SetTextEn(String text) {
        this._textEn = text;
    }

    public String GetTextRu() {
        return _textRu;
    }

    public void SetTextRu(String text) {
        this._textRu = text;
    }

    /**
     * Marks each instance through the inherited _isDbItem flag; the full constructor calls this
     * first, so rows built from queries get the flag too.
     */
    public BroadcastsRow() {
        this._isDbItem = true;
    }

    /**
     * Builds an object from a stored row; isRead is the raw integer from the is_read column, and
     * the Georgian text also becomes the inherited _text and _content.
     */
    public BroadcastsRow(Long id, UUID guid, String textGe, String textEn, String textRu, int isRead, DateTime dateCreated) {
        this();
        this._id = id;
        this._guid = guid;
        this._textGe = textGe;
        this._textEn = textEn;
        this._textRu = textRu;
        this._isRead = isRead;
        this._dateCreated = dateCreated;
        this._text = textGe;
        this._content = textGe;
    }

    public boolean Insert(Context context) {
        boolean status = false;
        try {
            ContentValues cv = new ContentValues();
            // A guid is created only when none is set, and it stays on the object so
            // GetBroadcastByGuid can find this row later.
            if (_guid == null)
                _guid = UUID.randomUUID();

            // The stored date is the local time at insertion in the day/month/year 24-hour pattern
            // that the readers parse; the inherited _dateCreated is not written.
            String dateCreated = LocalDateTime.now().toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));

            cv.put(COLUMN_GUID, _guid.toString());
            cv.put(COLUMN_MESSAGE_GE, _textGe);
            cv.put(COLUMN_MESSAGE_EN, _textEn);
            cv.put(COLUMN_MESSAGE_RU, _textRu);
            cv.put(COLUMN_IS_READ, _isRead);
            cv.put(COLUMN_DATE, dateCreated);

            SQLite db = SQLite.Instance(context);
            // AddNewRow returns -1 when no database is open or the insert fails, which leaves
            // status false; a positive row id means success.
            _id = db.AddNewRow(TABLE_NAME, cv);
            if (_id > 0)
                status = true;
        } catch (Exception ex) {

        }
        return status;
    }

    @Override
    public boolean Save(Context context) {
        boolean status = false;
        try {
            ContentValues cv = new ContentValues();
            // Only the read flag is written back, to the row whose id is in _id, so the object
            // must have come from Insert or a query first.
            cv.put(COLUMN_IS_READ, _isRead);
            SQLite db = SQLite.Instance(context);
            status = db.UpdateRow(_id, TABLE_NAME, cv);
        } catch (Exception ex) {

        }
        return status;
    }

    public static List<BroadcastsRow> GetAll(Context context) {
        List<BroadcastsRow> items = new ArrayList<BroadcastsRow>();
        Cursor cursor = null;
        try {
            SQLiteDatabase _database = SQLite.Instance(context).GetDatabase();
            if (_database == null)
                return items;
            // Ids grow with each insert, so ordering by id descending puts the most recently
            // inserted row at index 0.
            cursor = _database.query(TABLE_NAME, null, null, null, null, null, "id desc");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Long id = cursor.getLong(0);
                String guidStr = cursor.getString(1);
                String textGe = cursor.getString(2);
                String textEn = cursor.getString(3);
                String textRu = cursor.getString(4);
                int is_read = cursor.getInt(5);
                String dateStr = cursor.getString(6);
                // A guid or date that fails to parse throws and ends the loop, and the rows
                // already added are still returned.
                UUID guid = UUID.fromString(guidStr);
                DateTime dateCreated = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(dateStr);
                items.add(new BroadcastsRow(id, guid, textGe, textEn, textRu, is_read, dateCreated));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public static BroadcastsRow GetBroadcastByGuid(Context context, UUID guid) {
        BroadcastsRow item = null;
        Cursor cursor = null;
        try {
            SQLite db = SQLite.Instance(context);
            SQLiteDatabase sqliteDB = db.GetDatabase();
            // Only the first matching row is used, and the guid argument is reused for the result
            // instead of reading column 1.
            cursor = sqliteDB.query(TABLE_NAME, null, COLUMN_GUID + "=?", new String[]{guid.toString()}, null, null, null);
            cursor.moveToFirst();
            // No matching row gives null, and the finally block still closes the cursor.
            if (cursor.isAfterLast()) {
                return null;
            }
            Long id = cursor.getLong(0);
            String textGe = cursor.getString(2);
            String textEn = cursor.getString(3);
            String textRu = cursor.getString(4);
            int is_read = cursor.getInt(5);
            String dateStr = cursor.getString(6);
            DateTime dateCreated = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(dateStr);
            item = new BroadcastsRow(id, guid, textGe, textEn, textRu, is_read, dateCreated);

        } catch (Exception ex) {
            Log.e("Messaging", String.valueOf(ex.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public static long CountUnReadBroadcasts(Context context) {
        long count = 0;
        try {
            SQLiteDatabase _database = SQLite.Instance(context).GetDatabase();
            if (_database == null)
                return 0;
            // Unread means is_read equals 0; the result is 0 when no database is open or the query
            // throws.
            String countQuery = "select count(*) from " + TABLE_NAME + " where " + BroadcastsRow.COLUMN_IS_READ +" = 0";
            SQLiteStatement statement = _database.compileStatement(countQuery);
            count = statement.simpleQueryForLong();
            statement.close();

        } catch (Exception ex) {

        }
        return count;
    }

    public static void DeleteAll(Context context) {
        try {
            SQLite db = SQLite.Instance(context);
            db.DeleteTableContent(TABLE_NAME);
        } catch (Exception ex) {

        }
    }


    /**
     * The SQLite helper registers this create statement for new databases and runs it when
     * upgrading from version 1; the column order here must match the indices the readers use.
     */
    public static String GetTableScript() {
        return "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key, " +
                COLUMN_GUID + " text," +
                COLUMN_MESSAGE_GE + " text," +
                COLUMN_MESSAGE_EN + " text," +
                COLUMN_MESSAGE_RU + " text," +
                COLUMN_IS_READ + " integer," +
                COLUMN_DATE + " text)";
    }
}
