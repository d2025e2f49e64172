/*
 * Keeps stored messages in one SQLite table, "messages" in inbox.db, at schema version 1. Each
 * data method gets a database from the helper and closes it with try-with-resources before
 * returning. values() maps a TakeawayMessage to a row for writes, and read() maps a row back for
 * reads. Booleans are stored as 0/1 integers and the date as epoch milliseconds.
 */
package com.telvinor.android.activity.content.inbox.repository.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's own inbox messages in SQLite, newest first.
 */
public class DatabaseAdapter {

    private static final String TABLE = "messages";
    /**
     * read() picks columns by index, so this order must match its indexes 0 to 6.
     */
    private static final String[] COLUMNS = {"_id", "date", "read", "body", "title", "banner", "deleted"};

    private final SQLiteOpenHelper helper;

    public DatabaseAdapter(Context context) {
        // Schema version 1 with an empty onUpgrade: raising the version would leave the existing
        // table as it is.
        helper = new SQLiteOpenHelper(context, "inbox.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, "
                        + "read INTEGER, body TEXT, title TEXT, banner TEXT, deleted INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Nothing stays open: each use opens the database and closes it after. */
    public void open() {
    }

    public List<TakeawayMessage> getMessages() {
        List<TakeawayMessage> messages = new ArrayList<>();
        // Resources close in reverse order, so the cursor closes before the database. "date DESC"
        // sorts on the stored milliseconds, newest first.
        try (SQLiteDatabase db = helper.getWritableDatabase(); Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                messages.add(read(cursor));
            }
        }
        return messages;
    }

    public TakeawayMessage getMessageById(long id) {
        try (SQLiteDatabase db = helper.getWritableDatabase(); Cursor cursor = db.query(TABLE, COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // Returns null when no row has the id.
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    public long storeMessage(TakeawayMessage message) {
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            // SQLiteDatabase.insert returns -1 on failure, and that value is also written into the
            // message's id and returned.
            long id = db.insert(TABLE, null, values(message));
            message.setId(id);
            return id;
        }
    }

    public int deleteMessage(TakeawayMessage message) {
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            // Returns the count of deleted rows: 1 when the id existed, 0 otherwise.
            return db.delete(TABLE, "_id = ?", new String[]{String.valueOf(message.getId())});
        }
    }

    public void updateMessage(TakeawayMessage message) {
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            // Rewrites every column except _id from the message's current fields.
            db.update(TABLE, values(message), "_id = ?", new String[]{String.valueOf(message.getId())});
        }
    }

    /**
     * _id is left out, so SQLite assigns it on insert and update keeps the existing key.
     */
    private static ContentValues values(TakeawayMessage message) {
        ContentValues values = new ContentValues();
        values.put("date", message.getReceivedTime().getTimeInMillis());
        values.put("read", message.isRead() ? 1 : 0);
        values.put("body", message.getMessageText());
        values.put("title", message.getTitleText());
        values.put("banner", message.getBannerText());
        values.put("deleted", message.isDeleted() ? 1 : 0);
        return values;
    }

    private static TakeawayMessage read(Cursor cursor) {
        Calendar date = Calendar.getInstance();
        // Only the instant is stored; the Calendar gets the default time zone.
        date.setTimeInMillis(cursor.getLong(1));
        // Integer columns read back as true only when the value is exactly 1.
        return new TakeawayMessage(cursor.getLong(0), date, cursor.getInt(2) == 1, cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getInt(6) == 1);
    }
}
