/*
 * Stores chat messages in the emergency_messages table and tracks their delivery status. Send
 * marks a message as the user's own with status Sent and hands it to NetworkMessageSender. Insert
 * writes a new row and keeps its id, and Save writes only the status back for that id.
 * StartStatusTimer keeps the context and, after 15 seconds, has StatusChecker run on the main
 * thread; it turns a message whose stored status is still Sent into Not delivered and announces
 * the change through a local broadcast. The static readers rebuild objects from cursor columns by
 * position, following the order in GetTableScript.
 */
package essentials.DB.DBRows;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Chat.MessageStatuses;
import essentials.DB.SQLite;
import essentials.HttpMethods.NetworkMessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class ChatRow {
    /**
     * Column names shared by the create script, Insert and the readers; their order in
     * GetTableScript fixes the cursor indices 0 to 5.
     */
    public static final String TABLE_NAME = "emergency_messages";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_MESSAGE = "text_message";
    public static final String COLUMN_IS_MINE = "is_mine";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_DATE = "date_created";

    private Long _id;
    private UUID _guid;
    private String _text;
    private String _status;
    private boolean _isMine;
    private DateTime _dateCreated;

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

    public boolean GetIsMine() {
        return _isMine;
    }

    public void SetIsMine(boolean isMine) {
        this._isMine = isMine;
    }

    public String GetText() {
        return _text;
    }

    public void SetText(String text) {
        this._text = text;
    }

    public String GetStatus() {
        return _status;
    }

    public void SetStatus(String status) {
        this._status = status;
    }

    public DateTime GetDateCreated() {
        return _dateCreated;
    }

    public void SetDateCreated(DateTime _dateCreated) {
        this._dateCreated = _dateCreated;
    }

    public ChatRow() {
    }

    /**
     * Holds only the text; id, guid and status stay null until Insert or Send fill them.
     */
    public ChatRow(String text) {
        this._text = text;
    }

    public ChatRow(Long id, UUID guid, String text, boolean isMine, String status, DateTime dateCreated) {
        this._id = id;
        this._guid = guid;
        this._text = text;
        this._isMine = isMine;
        this._status = status;
        this._dateCreated = dateCreated;
    }

    public boolean Insert(Context context) {
        boolean status = false;
        try {
            ContentValues cv = new ContentValues();
            // A missing guid is created and kept on the object, and GetChatByGuid and
            // StatusChecker later rely on it to find this row.
            if (_guid == null)
                _guid = UUID.randomUUID();

            // A message that reaches Insert with no status is stored as Sent.
            if (_status == null)
                _status = MessageStatuses.MESSAGE_STATUS_SENT;
            // Insertion time in the day/month/year 24-hour pattern that the readers parse;
            // _dateCreated itself is not written.
            String dateCreated = LocalDateTime.now().toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));


            cv.put(COLUMN_GUID, _guid.toString());
            cv.put(COLUMN_MESSAGE, _text);
            // is_mine is declared as text, so the 1 or 0 comes back as the string "1" or "0",
            // which is why the readers compare with "1".
            cv.put(COLUMN_IS_MINE, _isMine ? 1 : 0);
            cv.put(COLUMN_STATUS, _status);
            cv.put(COLUMN_DATE, dateCreated);

            SQLite db = SQLite.Instance(context);
            // A -1 from AddNewRow means no database is open or the insert failed, which leaves
            // status false.
            _id = db.AddNewRow(TABLE_NAME, cv);
            if (_id > 0)
                status = true;
        } catch (Exception ex) {

        }
        return status;
    }

    public boolean Save(Context context) {
        boolean status = false;
        try {
            ContentValues cv = new ContentValues();
            // Only the status is updated, matched on _id, so this works only after Insert or a
            // query has set the id.
            cv.put(COLUMN_STATUS, _status);
            SQLite db = SQLite.Instance(context);
            status = db.UpdateRow(_id, TABLE_NAME, cv);
        } catch (Exception ex) {

        }
        return status;
    }


    public static List<ChatRow> GetAll(Context context) {
        List<ChatRow> items = new ArrayList<ChatRow>();
        Cursor cursor = null;
        try {
            SQLiteDatabase _database = SQLite.Instance(context).GetDatabase();
            if (_database == null)
                return items;
            // No ordering is requested, so rows come back in whatever order SQLite returns them.
            cursor = _database.query(TABLE_NAME, null, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Long id = cursor.getLong(0);
                String guidStr = cursor.getString(1);
                String text = cursor.getString(2);
                String isMineStr = cursor.getString(3);
                String status = cursor.getString(4);
                String dateStr = cursor.getString(5);
                UUID guid = UUID.fromString(guidStr);
                // Any is_mine value other than "1" gives false; a row that fails to parse ends the
                // loop, and the rows already added are returned.
                boolean isMine = (isMineStr.equals("1")) ? true : false;
                DateTime dateCreated = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(dateStr);
                items.add(new ChatRow(id, guid, text, isMine, status, dateCreated));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public static ChatRow GetChatByGuid(Context context, UUID guid) {
        ChatRow item = null;
        Cursor cursor = null;
        try {
            SQLite db = SQLite.Instance(context);
            SQLiteDatabase sqliteDB = db.GetDatabase();
            cursor = sqliteDB.query(TABLE_NAME, null, COLUMN_GUID + "=?", new String[]{guid.toString()}, null, null, null);
            cursor.moveToFirst();
            // No match gives null; otherwise only the first row with this guid is used, and the
            // passed guid is reused instead of reading column 1.
            if (cursor.isAfterLast()) {
                return null;
            }
            Long id = cursor.getLong(0);
            String text = cursor.getString(2);
            String isMineStr = cursor.getString(3);
            String status = cursor.getString(4);
            String dateStr = cursor.getString(5);
            boolean isMine = (isMineStr.equals("1")) ? true : false;
            DateTime dateCreated = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(dateStr);
            item = new ChatRow(id, guid, text, isMine, status, dateCreated);

        } catch (Exception ex) {
            Log.e("Messaging", String.valueOf(ex.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public static List<ChatRow> GetLastChatRows(Context context, Long lastId) {
        List<ChatRow> items = new ArrayList<ChatRow>();
        Cursor cursor = null;
        try {
            SQLite db = SQLite.Instance(context);
            SQLiteDatabase sqliteDB = db.GetDatabase();
            if (sqliteDB == null)
                return items;
            // Only rows with an id greater than lastId are returned, so passing the largest id
            // already shown gives just the newer messages. For example, with rows 1 to 9 stored
            // and lastId 7, rows 8 and 9 come back. A null lastId throws inside the try and gives
            // an empty list.
            cursor = sqliteDB.query(TABLE_NAME, null, COLUMN_ID + ">?", new String[]{lastId.toString()}, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Long id = cursor.getLong(0);
                String guidStr = cursor.getString(1);
                String text = cursor.getString(2);
                String isMineStr = cursor.getString(3);
                String status = cursor.getString(4);
                String dateStr = cursor.getString(5);
                UUID guid = UUID.fromString(guidStr);
                boolean isMine = (isMineStr.equals("1")) ? true : false;
                DateTime dateCreated = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(dateStr);
                items.add(new ChatRow(id, guid, text, isMine, status, dateCreated));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public static List<ChatRow> GetAllByStatus(Context context, String status) {
        List<ChatRow> items = new ArrayList<ChatRow>();
        Cursor cursor = null;
        try {
            SQLiteDatabase _database = SQLite.Instance(context).GetDatabase();
            if (_database == null)
                return items;
            // The stored status text must match exactly, as the MessageStatuses constants written
            // by Insert and StatusChecker do.
            cursor = _database.query(TABLE_NAME, null, COLUMN_STATUS + "=?", new String[]{status}, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Long id = cursor.getLong(0);
                String guidStr = cursor.getString(1);
                String text = cursor.getString(2);
                String isMineStr = cursor.getString(3);
                String rowStatus = cursor.getString(4);
                String dateStr = cursor.getString(5);
                UUID guid = UUID.fromString(guidStr);
                boolean isMine = (isMineStr.equals("1")) ? true : false;
                DateTime dateCreated = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(dateStr);
                items.add(new ChatRow(id, guid, text, isMine, rowStatus, dateCreated));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * StartStatusTimer sets the timer and the context used by the check.
     */
    private Timer _timerStatusController;
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread posts it.
     */
    private final Handler _statusHandler = new Handler(Looper.getMainLooper());

    /**
     * The timer task posts this to _statusHandler, so StatusChecker runs on the main thread rather
     * than on the timer's thread.
     */
    final Runnable StatusRunnable = new Runnable() {
        public void run() {
            StatusChecker();
        }
    };

    // Marks the message as not delivered if its stored status is still "Sent"
    private void StatusChecker() {
        try {
            // Nothing happens before StartStatusTimer has stored a context, or once this object's
            // own status has moved on from Sent.
            if (_context != null && _status != null && MessageStatuses.MESSAGE_STATUS_SENT.equals(_status)) {
                // The row is read again because its stored status may have changed since this
                // object was built; only a stored status that is still Sent is replaced.
                ChatRow item = GetChatByGuid(_context, _guid);
                if (item != null)
                    if (item.GetStatus().equals(MessageStatuses.MESSAGE_STATUS_SENT)) {
                        SetStatus(MessageStatuses.MESSAGE_STATUS_NOT_DELIVERED);
                        // Save writes the new status by _id, so the object must have been inserted
                        // or loaded before the timer fires.
                        Save(_context);
                        // Receivers registered with LocalBroadcastManager for this action get the
                        // guid and the new status as string extras.
                        Intent intent = new Intent("chat-status-changed-events");
                        intent.putExtra("guid", _guid.toString());
                        intent.putExtra("status", MessageStatuses.MESSAGE_STATUS_NOT_DELIVERED);
                        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
                    }
            }
        } catch (Exception ex) {

        }
    }


    private Context _context;

    // Runs the status check on the handler's thread 15 seconds from now, then ends the timer's thread
    public void StartStatusTimer(Context context) {
        try {
            // The context is kept for StatusChecker, which needs it to read the row again, save it
            // and send the broadcast.
            _context = context;
            _timerStatusController = new Timer();
            _timerStatusController.schedule(new TimerTask() {
                @Override
                public void run() {
                    _statusHandler.post(StatusRunnable);
                    _timerStatusController.cancel();
                }
            }, 15000);
        } catch (Exception ex) {

        }

    }


    /**
     * Marks the message as the user's own with status Sent, then hands this object and the
     * sendLocation flag to NetworkMessageSender.
     */
    public void Send(Context context, boolean sendLocation) {
        _isMine = true;
        _status = MessageStatuses.MESSAGE_STATUS_SENT;
        new NetworkMessageSender(context, sendLocation).execute(this);
    }

    /**
     * The SQLite helper registers this create statement; is_mine is a text column, and the column
     * order here must match the readers' indices.
     */
    public static String GetTableScript() {
        return "create table " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key, " +
                COLUMN_GUID + " text," +
                COLUMN_MESSAGE + " text," +
                COLUMN_IS_MINE + " text," +
                COLUMN_STATUS + " text, " +
                COLUMN_DATE + " text)";
    }
}
