/*
 * Stores each guest's order history in one SQLite table, with rows keyed by e-mail and country and
 * ordered by a position column. insertOrderHistory replaces a guest's rows with a new list
 * numbered from 0. updateOrderDetails rewrites the blobs of orders already stored, matched by
 * order id. getPage reads them back in position order. Orders are Java-serialized by write and
 * restored by read. open must be called before any query or change, and close releases the
 * helper's connection.
 */
package com.telvinor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Order;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The order history of a guest (by e-mail and country), kept on the device: each order stored
 * whole, in the order the server gave them. Pages count from 1, ten orders each.
 */
public class OrderDataSource {

    private static final int PAGE_SIZE = 10;
    private static final String TABLE = "order_history";
    private static final String WHERE = "email = ? AND country = ?";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public OrderDataSource(Context context) {
        // Holds the application context rather than the caller's context.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "orderhistory.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (position INTEGER, email TEXT, country TEXT, order_id TEXT, data BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public ArrayList<Order> getPage(int page, String email, String countryCode) {
        ArrayList<Order> orders = new ArrayList<>();
        // SQLite "offset,count" limit: page 1 gives "0,10", page 3 gives "20,10", and a page of 0
        // or below is read as page 1.
        String limit = Math.max(page - 1, 0) * PAGE_SIZE + "," + PAGE_SIZE;
        // Sorting by position returns orders in the order insertOrderHistory received them.
        try (Cursor cursor = database.query(TABLE, new String[]{"data"}, WHERE, new String[]{email, countryCode},
                null, null, "position", limit)) {
            while (cursor.moveToNext()) {
                Order order = read(cursor.getBlob(0));
                // read returns null for a blob it cannot restore; such rows are skipped, so a page
                // can hold fewer than ten orders.
                if (order != null) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }

    /** Replaces the stored history of the guest with these orders. */
    public void insertOrderHistory(ArrayList<Order> orders, String email, String countryCode) {
        // Deleting first means a shorter new list leaves no old rows behind at higher positions.
        removeOrderHistory(email, countryCode);
        for (int i = 0; i < orders.size(); i++) {
            ContentValues values = new ContentValues();
            // The list index becomes the position that getPage sorts by.
            values.put("position", i);
            values.put("email", email);
            values.put("country", countryCode);
            values.put("order_id", orders.get(i).getId());
            values.put("data", write(orders.get(i)));
            database.insert(TABLE, null, values);
        }
    }

    /** Stores the orders again, now with their loaded details. */
    public void updateOrderDetails(ArrayList<Order> orders, String email, String countryCode) {
        for (Order order : orders) {
            ContentValues values = new ContentValues();
            values.put("data", write(order));
            // Only rows already stored for this guest, country and order id are rewritten; an
            // order not in the stored history changes nothing.
            database.update(TABLE, values, WHERE + " AND order_id = ?", new String[]{email, countryCode, order.getId()});
        }
    }

    public void removeOrderHistory(String email, String countryCode) {
        database.delete(TABLE, WHERE, new String[]{email, countryCode});
    }

    public void clearOrderHistory(String countryCode) {
        // Removes the history of every guest in the country, whatever their e-mail.
        database.delete(TABLE, "country = ?", new String[]{countryCode});
    }

    private static byte[] write(Order order) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(order);
        } catch (IOException e) {
            TakeawayLog.log(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns null when the bytes cannot be read as an object; getPage skips such results.
     */
    private static Order read(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Order) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            TakeawayLog.log(e);
            return null;
        }
    }
}
